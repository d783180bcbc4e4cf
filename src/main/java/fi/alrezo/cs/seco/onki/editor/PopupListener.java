package fi.alrezo.cs.seco.onki.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu at the mouse position when the platform's popup trigger
 * (a press on some platforms, a release on others) happens on the component.
 */
public class PopupListener extends MouseAdapter {

    private JPopupMenu m_popupMenu;

    public PopupListener(JPopupMenu popupMenu) {
        m_popupMenu = popupMenu;
    }

    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            m_popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
