package fi.alrezo.cs.seco.onki.protege;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.util.Selectable;

import fi.alrezo.cs.seco.onki.OnkiException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * TODO: SecoSemUtils.java in ns module (and other things to be in common with
 * owl-module hopefully)
 * 
 * TODO: Change tracking has only been implemented for Cls splits and merges and
 * property changes, but changes caused through manipulating PropertyVals and
 * Individuals are missed.
 * 
 */
public class SemanticUtils {

    private static final String m_CVS_ID = "$Id: SemanticUtils.java,v 1.18 2005/05/18 15:58:48 devel Exp $";
    /**
     * Namespace for a proxy whose proxyFor is empty; the frame name is appended to it.
     */
    private static final String NS_YSO = "http://www.ontology-group.example/ns/2004/04/YSO#";

    private static final String CLSNAME_PROXY_PROXY = "proxy:Proxy";
    private static final String CLSNAME_YSO_YSOCONCEPT = "YSOconcept";

    private static final String CLSNAME_CHANGE_SPLIT = "ysochanges:split";
    private static final String CLSNAME_CHANGE_MERGE = "ysochanges:merged";
    private static final String CLSNAME_CHANGE_PROPVALUE = "ysochanges:propertyValueChange";
    /**
     * Split, merge and property value changes all share the ysochanges:before and ysochanges:after
     * slots; the separate constants only name each role.
     */
    private static final String SLOTNAME_SPLITCHANGE_SPLITRESULT = "ysochanges:after";
    private static final String SLOTNAME_SPLITCHANGE_SPLITTARGET = "ysochanges:before";
    private static final String SLOTNAME_MERGECHANGE_MERGERESULT = "ysochanges:after";
    private static final String SLOTNAME_MERGECHANGE_MERGEDENTITIES = "ysochanges:before";
    private static final String SLOTNAME_PROPVALUECHANGE_BEFORE = "ysochanges:before";
    private static final String SLOTNAME_PROPVALUECHANGE_AFTER = "ysochanges:after";

    private static final String SLOTNAME_YSOCONCEPT_PROXYORIGINAL = "proxy:proxyOriginalInFile";

    // might be a better idea to lookup the slot via YSOproperty-metataxonomy
    private static final String SLOTNAME_YSO_LABEL = "label";
    private static final String SLOTNAME_PROXY_PROXYFOR = "proxy:proxyFor";
    private static final String SLOTNAME_PROXY_PROXYORIGINALINFILE = "proxy:proxyOriginalInFile";

    private static final String SLOTNAME_PROTEGE_DIRECTSUPERCLASSES = ":DIRECT-SUPERCLASSES";

    /**
     * Classes marked deleted are moved under the same proxy:Proxy class that proxies are created
     * under.
     */
    private static final String CLSNAME_DELETED_CLSES_NEW_SUPERCLS = "proxy:Proxy";

    private KnowledgeBase m_kb;
    private Project m_project;
    /**
     * Tracking is on by default. When off, split, merge and move change the knowledge base without
     * marking originals deleted or recording change instances.
     */
    private boolean m_changeTracking = true;

    private Properties m_slot2uriMappings;
    private Properties m_uri2slotMappings;

    /**
     * Leaves the knowledge base, project and mappings unset; setKB later supplies only the
     * knowledge base.
     */
    public SemanticUtils() {
        System.out.println(getClass().getName() + " " + m_CVS_ID);
    }

    /**
     * Loads the slot-name to property-URI mappings and builds the reverse map that updateProxies
     * uses. A failed load is only logged, so the object is still built with empty mappings and
     * every RDF property then misses its slot.
     */
    public SemanticUtils(KnowledgeBase kb) {
        m_kb = kb;
        m_project = m_kb.getProject();
        m_slot2uriMappings = new Properties();
        m_uri2slotMappings = new Properties();
        try {
            InputStream in = getClass().getResourceAsStream(
                    "/SlotMappings.properties");
            if (null == in) {
                throw new IOException("/SlotMappings.properties is not on the classpath");
            }
            try {
                m_slot2uriMappings.load(in);
            } finally {
                in.close();
            }
        } catch (IOException ioe) {
            System.err.println("SlotMappings.properties access problem: "
                    + ioe.getMessage());
            System.err
                    .println("(This is only serious for UPDATING proxies, nothing else.)");
            ioe.printStackTrace();
        }
        // reverse for going back
        for (Enumeration e = m_slot2uriMappings.propertyNames(); e
                .hasMoreElements();) {
            // If two slot names map to the same URI, the one enumerated last wins in the reverse
            // map; Properties gives no enumeration order.
            String propName = (String) e.nextElement();
            String propValue = (String) m_slot2uriMappings.get(propName);
            m_uri2slotMappings.put(propValue, propName);
        }
    }

    public KnowledgeBase getKB() {
        return m_kb;
    }

    /**
     * Only the knowledge base is replaced. m_project still belongs to the one given to the
     * constructor, and updateProxies reads files relative to that project's directory.
     */
    public void setKB(KnowledgeBase kb) {
        this.m_kb = kb;
    }

    public boolean getChangeTracking() {
        return m_changeTracking;
    }

    public void setChangeTracking(boolean changeTracking) {
        m_changeTracking = changeTracking;
    }

    /**
     * Replaces a Cls by fragmentCount new classes under the same direct superclasses, copying its
     * non-system own slots to each. With tracking on, the original is marked deleted and a split
     * change is recorded; if markDeleted throws, the fragments already exist. Zero fragments gives
     * an empty array, a negative count makes the array allocation throw, and anything but a Cls
     * throws OnkiException.
     */
    public Frame[] split(Frame splitTarget, int fragmentCount)
            throws OnkiException {
        Frame[] result = null;
        System.out.println("SPLIT " + splitTarget + " into " + fragmentCount
                + " fragments");
        if (splitTarget instanceof Cls) {
            Cls targetCls = (Cls) splitTarget;

            Collection superClasses = targetCls.getDirectSuperclasses();

            // FIXME: CLS-RENAMING PROBLEM
            // name is used for search, but it's not unique,
            // so there is a runtime risk
            String selectedClassName = targetCls.getName();
            String selectedClassBaseName = selectedClassName;
            System.out.println("Selected: " + selectedClassName + " == "
                    + targetCls);
            String[] splitClsNames = new String[fragmentCount];
            int[] splitIds = new int[fragmentCount];
            Cls[] splitClses = new Cls[fragmentCount];

            // preparing new names: first find a previously used copy id
            // for this base class name
            int potentialId = 0;
            // A name ending in '_' plus digits counts as an earlier copy. For "cat_P_3" the base
            // becomes "cat_P" and the id 3; otherwise the whole name is the base.
            int lastUnderScoreIndex = selectedClassName.lastIndexOf("_");
            if (lastUnderScoreIndex >= 0) {
                String potentialPrevIdStr = selectedClassName
                        .substring(lastUnderScoreIndex + 1);
                System.out.println("Potential: " + potentialPrevIdStr);
                try {
                    potentialId = Integer.parseInt(potentialPrevIdStr);
                    System.out
                            .println("  - noticed a copy-naming-convention following previous one to exists with number: "
                                    + potentialId);
                    selectedClassBaseName = selectedClassName.substring(0,
                            lastUnderScoreIndex);
                } catch (NumberFormatException nfe) {
                    // just a skip
                    potentialId = 0;
                }
            }
            // now create the new classes with subsequent ids
            for (int i = 0; i < fragmentCount; i++) {
                // here we also update the id indices for splits
                String splitClassName = findFreeClassName(
                        selectedClassBaseName, i);
                // Each fragment class is created before the next free name is searched for, so two
                // fragments cannot get the same name. Fragment i starts its search at suffix i +
                // 1.
                System.out.println("Split: creating split class "
                        + splitClassName);
                // save the classnames for use later
                splitClsNames[i] = splitClassName;
                // let's make sure we can determine which ID a split
                // might have (potential copies, split fragment numbers)
                // The id is read back from the generated name, whose last '_' part is always the
                // number chosen by findFreeClassName. For example, "cat_P_2" gives 2.
                lastUnderScoreIndex = splitClassName.lastIndexOf("_");
                if (lastUnderScoreIndex >= 0) {
                    String potentialPrevIdStr = splitClassName
                            .substring(lastUnderScoreIndex + 1);
                    try {
                        System.out.println("potentialPrevIdStr: "
                                + potentialPrevIdStr);
                        potentialId = Integer.parseInt(potentialPrevIdStr);
                    } catch (NumberFormatException nfe) {
                        // just a skip
                        potentialId = 0;
                    }
                }
                // establish temp ids for later label modification possibility
                splitIds[i] = potentialId;
                // actually create the class
                splitClses[i] = m_kb.createCls(splitClassName, superClasses);
            }

            // now copy over the slots from the original
            Collection ownSlots = targetCls.getOwnSlots();
            Iterator iter = ownSlots.iterator();
            while (iter.hasNext()) {
                Slot slot = (Slot) iter.next();
                // must disregard the system slots

                // 1) name is the id
                // 2) superclasses are special (the new classes already got them)
                // 3) types are special (and can't be changed?)
                String slotName = slot.getName();
                // Name, direct type and direct superclasses are not copied. The new classes
                // already got their own name and type, and the same superclasses, from createCls.
                if (slotName.equals(SLOTNAME_PROTEGE_DIRECTSUPERCLASSES)
                        || slotName.equals(":DIRECT-TYPE")
                        || slotName.equals(":NAME")) {
                    // skipping
                    System.out
                            .println("  - skipping system slot: " + slotName);
                    continue;
                }

                // Slots without a value are left unset on the fragments.
                Object slotValue = targetCls.getOwnSlotValue(slot);
                // skipping null values
                if (null == slotValue) {
                    System.out.println("  - skipping null value for "
                            + slotName);
                    continue;
                } else {
                    System.out.println("  - adding slot value: " + slotName
                            + "=" + slotValue);
                }
                for (int i = 0; i < fragmentCount; i++) {
                    // After splitting, either the label gets its distinctive
                    // number, or it gets copied.
                    Object slotNewValue;
                    // Labels get the fragment's id appended, so label "cat" on fragment "cat_P_2"
                    // becomes "cat 2". Every other value is shared as-is by all fragments.
                    if (slotName.equals(SLOTNAME_YSO_LABEL)) {
                        slotNewValue = new StringBuffer().append(slotValue)
                                .append(" ").append(splitIds[i]).toString();
                    } else {
                        // as-is
                        slotNewValue = slotValue;
                    }
                    // might need to add one for numeric test?
                    if (slotNewValue instanceof Collection) {
                        // Collection values go in as multiple slot values, anything else as the
                        // single value.
                        splitClses[i].setOwnSlotValues(slot,
                                (Collection) slotNewValue);
                    } else {
                        splitClses[i].setOwnSlotValue(slot, slotNewValue);
                    }
                }
            }

            // change tracking: mark the original target Frame deleted and
            // record the split
            if (m_changeTracking) {
                // marking the old target deleted is only worthwhile, if the
                // change tracking is on
                markDeleted(targetCls);

                System.out.println("Creating split change instance:");
                ArrayList splitResults = new ArrayList();
                for (int i = 0; i < fragmentCount; i++) {
                    splitResults.add(splitClses[i]);
                }

                // A failure to record the split is only logged. The fragments and the deleted
                // marking stay in place and the fragments are returned.
                try {
                    System.out.println(createSplitChange(targetCls,
                            splitResults));
                } catch (OnkiException oe) {
                    System.err.println(oe.getMessage());
                    oe.printStackTrace();
                }
            }
            result = splitClses;
        } else {
            throw new OnkiException(
                    "Only Cls split has been implemented at the moment!");
        }
        return result;
    }

    /**
     * Creates one class named from "mergedEntity", under the first class's direct superclasses,
     * and gathers the user slots of every listed class into it. At least two entries are required
     * and each must be a Cls. Of the simple values (String, Integer, Float, Boolean) only the
     * first met in iteration order is kept; other values, such as frames, are added from every
     * class.
     */
    public Frame merge(Collection mergeList) throws OnkiException {
        Frame mergedFrame = null;
        if (mergeList.size() < 2) {
            throw new OnkiException("Nothing to merge: " + mergeList);
        }
        Iterator mergeIter = mergeList.iterator();
        while (mergeIter.hasNext()) {
            Cls cls = (Cls) mergeIter.next();
            // first merge
            if (null == mergedFrame) {
                // TODO: this should be a non-hard-coded value
                Collection parents = cls.getDirectSuperclasses();
                String className = findFreeClassName("mergedEntity", 0);
                System.out.println("Creating merge target entity: "
                        + className);
                mergedFrame = m_kb.createCls(className, parents);
            }
            // every merged entry is deleted (also first?)
            System.out.println("Merging: " + cls.getName());
            Collection ownSlots = cls.getOwnSlots();
            Iterator slotIter = ownSlots.iterator();
            while (slotIter.hasNext()) {
                Slot slot = (Slot) slotIter.next();
                String slotName = slot.getName();
                // TODO: skip system slots, but keep user slots for now
                // there may be some that should only allow one value in the
                // slot, or only simple or only systemy values in the slot
                if (slotName.equals(":DIRECT-TYPE")
                        || slotName.equals(":NAME")
                        || !slotName.startsWith(":")) {
                    // Slots whose name starts with ':' are system slots and are skipped, except
                    // :DIRECT-TYPE and :NAME. Direct types are frames, so the merged class
                    // collects the direct types of every merged class.
                    System.out.println("  - copying slot contents: "
                            + slotName);
                    Collection slotValues = cls.getOwnSlotValues(slot);
                    Iterator slotValueIter = slotValues.iterator();
                    while (slotValueIter.hasNext()) {
                        Object slotValue = slotValueIter.next();
                        if (slotValue instanceof String
                                || slotValue instanceof Integer
                                || slotValue instanceof Float
                                || slotValue instanceof Boolean) {
                            // only keep the first simple value
                            if (mergedFrame.getOwnSlotValue(slot) == null) {
                                System.out.println("    - set "
                                        + slot.getName() + "=" + slotValue);
                                mergedFrame.setOwnSlotValue(slot, slotValue);
                            } else {
                                System
                                        .out
                                        .println("    - skipping due to type: "
                                                + slot.getName() + "="
                                                + slotValue);
                            }
                        } else {
                            System.out.println("    - added " + slot.getName()
                                    + "=" + slotValue);
                            // TODO: should we strip some position information
                            //       off of reference-type slot values?...
                            mergedFrame.addOwnSlotValue(slot, slotValue);
                        }
                    }
                }

            }
            // Each class is marked deleted only after its slots were copied. markDeleted prefixes
            // the label, so marking first would carry "___DELETED" into the merged label. The
            // first class's superclasses were also read before it is moved under proxy:Proxy.
            if (m_changeTracking) {
                System.out.println("  - marking Cls deleted: " + cls.getName());
                markDeleted(cls);
            }
        }
        // at this point change instance should be created
        if (m_changeTracking) {
            System.out.println("Creating mergeChange:");

            // A failure to record the merge is only logged. The merged class is still returned and
            // the sources stay marked deleted.
            try {
                System.out.println(createMergeChange(mergeList, mergedFrame));
            } catch (OnkiException oe) {
                System.err.println(oe.getMessage());
                oe.printStackTrace();
            }
        }
        return mergedFrame;
    }

    /**
     * Makes each class a subclass of targetCls. A class with one direct superclass has it
     * replaced. With several, targetCls is only added, since the one to drop is unknown. Classes
     * are handled in order and nothing is undone, so an exception for a later class leaves the
     * earlier ones moved.
     */
    public void move(Collection classes, Cls targetCls) throws OnkiException {
        if (classes != null && targetCls != null) {
            Iterator iter = classes.iterator();
            while (iter.hasNext()) {
                Cls cls = (Cls) iter.next();
                // TODO: also move whatever dictates the position?
                Collection parents = cls.getDirectSuperclasses();
                Slot parentsSlot = getSlot(cls,
                        SLOTNAME_PROTEGE_DIRECTSUPERCLASSES);
                // Every class is expected to have at least one direct superclass and the
                // :DIRECT-SUPERCLASSES own slot.
                if (null == parents || parents.size() == 0
                        || null == parentsSlot) {
                    // at this point, something is probably wrong
                    throw new OnkiException(
                            "Something terribly wrong: Protege superclasses slot not found or found inexplibacly empty!");
                }
                System.out.println("Moving: " + cls.getName()
                        + " to become subclass of " + targetCls.getName());
                if (parents.size() > 1) {
                    System.out.println("Cannot figure out the "
                            + "superclass to remove when moving "
                            + cls.getName());
                    // In this branch the extra superclass is added first and the add-change is
                    // recorded afterwards.
                    cls.addOwnSlotValue(parentsSlot, targetCls);
                    if (m_changeTracking) {
                        createPropertyAddChange(cls, parentsSlot, targetCls);
                    }
                } else {
                    Iterator ownSlotValueIter = parents.iterator();
                    Cls oldSuperClass = (Cls) ownSlotValueIter.next();

                    // The before/after change is recorded before the superclass is replaced, so if
                    // recording throws the class is left where it was.
                    if (m_changeTracking) {
                        createPropertyValueChange(cls, parentsSlot,
                                oldSuperClass, targetCls);
                    }
                    // Doit!
                    cls.setOwnSlotValue(parentsSlot, targetCls);
                }
            }
        } else {
            throw new OnkiException(
                    "SemUtils cannot move nulls -- source: " + classes
                            + ", target: " + targetCls);
        }
    }

    /**
     * Records a merge as an instance of ysochanges:merged, with the result in ysochanges:after and
     * every merged item in ysochanges:before. Throws if that class is not in the knowledge base.
     */
    public Instance createMergeChange(Collection mergedItems, Frame mergeResult)
            throws OnkiException {
        Cls mergeChangeCls = m_kb.getCls(CLSNAME_CHANGE_MERGE);
        if (null == mergeChangeCls) {
            throw new OnkiException("Merge Protege Cls not found!");
        }
        Instance change = mergeChangeCls.createDirectInstance(null);
        // first add the result
        Slot mergedItemSlot = getSlot(change, SLOTNAME_MERGECHANGE_MERGERESULT);
        change.addOwnSlotValue(mergedItemSlot, mergeResult);
        // then the merged entities
        Iterator itemIter = mergedItems.iterator();
        Slot mergedEntitiesSlot = getSlot(change,
                SLOTNAME_MERGECHANGE_MERGEDENTITIES);
        while (itemIter.hasNext()) {
            change.addOwnSlotValue(mergedEntitiesSlot, (Frame) itemIter.next());
        }
        return change;
    }

    /**
     * Records a split as an instance of ysochanges:split, with the original in ysochanges:before
     * and each fragment in ysochanges:after. Throws if that class is not in the knowledge base.
     */
    public Instance createSplitChange(Frame splitTarget, Collection splitItems)
            throws OnkiException {
        Cls splitChangeCls = m_kb.getCls(CLSNAME_CHANGE_SPLIT);
        if (null == splitChangeCls) {
            throw new OnkiException("Split Protege Cls (" + CLSNAME_CHANGE_SPLIT + ") not found!");
        }
        Instance change = splitChangeCls.createDirectInstance(null);
        // first add the split target, then the split results
        Slot splitTargetSlot = getSlot(change, SLOTNAME_SPLITCHANGE_SPLITTARGET);
        change.addOwnSlotValue(splitTargetSlot, splitTarget);
        Iterator itemIter = splitItems.iterator();
        Slot splitResultSlot = getSlot(change, SLOTNAME_SPLITCHANGE_SPLITRESULT);
        while (itemIter.hasNext()) {
            change.addOwnSlotValue(splitResultSlot, ((Frame) itemIter.next()));
        }
        return change;
    }

    /**
     * Create a ProperyValueChange -- currently seems to be needed for at least
     * addition or removal of direct type of an instance (ysoConcept/Cls) a
     * superclass, take-up or drop of a property value
     */
    public Instance createPropertyValueChange(Frame changed, Slot slot,
            Frame oldValue, Frame newValue) throws OnkiException {
        Cls propValChangeCls = m_kb.getCls(CLSNAME_CHANGE_PROPVALUE);
        if (null == propValChangeCls) {
            throw new OnkiException("PropValChange Protege Cls (" + CLSNAME_CHANGE_PROPVALUE + ") not found!");
        }
        Instance change = propValChangeCls.createDirectInstance(null);
        // A null old or new value leaves that side empty; this is what sets the add and remove
        // forms apart.
        if (oldValue != null) {
            Slot beforeSlot = getSlot(change, SLOTNAME_PROPVALUECHANGE_BEFORE);
            change.addOwnSlotValue(beforeSlot, oldValue);
        }
        if (newValue != null) {
            Slot afterSlot = getSlot(change, SLOTNAME_PROPVALUECHANGE_AFTER);
            change.addOwnSlotValue(afterSlot, newValue);
        }
        return change;
    }

    /**
     * Create an add-PropertyValueChange -- thin veneer atop slot-oriented
     * PropertyValueChange
     */
    public Instance createPropertyAddChange(Frame changed, Slot slot,
            Frame newValue) throws OnkiException {
        return createPropertyValueChange(changed, slot, null, newValue);
    }

    /**
     * Create a remove-PropertyValueChange -- thin veneer atop slot-oriented
     * PropertyValueChange
     */
    public Instance createPropertyRemoveChange(Frame changed, Slot slot,
            Frame oldValue) throws OnkiException {
        return createPropertyValueChange(changed, slot, oldValue, null);
    }

    /**
     * Creates a class standing for the concept at uri. It is named from the URI's local name, is a
     * subclass of proxy:Proxy with YSOconcept as metaclass, and holds the proxied URI, the
     * original file name and the label. The uri must contain a '/' and a later '#', otherwise a
     * substring call throws; a null label defaults to the local name.
     */
    public Frame createProxy(String uri, String label) throws OnkiException {
        System.out.println("SemanticUtils.createProxy called");
        if (null == uri) {
            throw new OnkiException("Cannot create proxy for NULL-URI");
        }
        int lastHashIndex = uri.lastIndexOf("#");
        if (null == label) {
            label = uri.substring(lastHashIndex + 1);
        }
        int lastSlashIndex = uri.lastIndexOf("/");
        String localname = uri.substring(lastHashIndex + 1);
        // e.g. YSO_20040428
        String originalFile = uri.substring(lastSlashIndex + 1, lastHashIndex)
                + ".rdfs";
        // the URI up to and including the last slash
        String fixedURI = uri.substring(0, lastSlashIndex + 1);

        // Only the part of the file name up to and including its last '_' goes into the proxyFor
        // URI, so the date in "YSO_20040428" is dropped. A file name without '_' leaves the given
        // URI unchanged.
        int lastUnderScoreIndex = originalFile.lastIndexOf("_");
        if (lastUnderScoreIndex >= 0) {
            fixedURI += originalFile.substring(0, lastUnderScoreIndex + 1)
                    + "#" + localname;
        } else {
            fixedURI = uri;
        }

        // get our YSOconcept
        Cls ysoConceptCls = m_kb.getCls(CLSNAME_YSO_YSOCONCEPT);
        if (null == ysoConceptCls) {
            throw new OnkiException("Could not get YSOconcept class (" + CLSNAME_YSO_YSOCONCEPT + ")");
        }

        // get the RDF-module proxy metaclass
        Cls proxyCls = m_kb.getCls(CLSNAME_PROXY_PROXY);
        if (null == proxyCls) {
            throw new OnkiException("Could not get proxy metaclass (" + CLSNAME_PROXY_PROXY + ")");
        }
        String proxyInstID = findFreeClassName(localname, 0);
        ArrayList parents = new ArrayList();
        parents.add(proxyCls);
        Cls proxyInst = m_kb.createCls(proxyInstID, parents, ysoConceptCls);
        // set the proxyFor slot
        Slot proxyForSlot = getSlot(proxyInst, SLOTNAME_PROXY_PROXYFOR);
        proxyInst.setOwnSlotValue(proxyForSlot, fixedURI);
        // proxy original file
        Slot proxyOrigInFileSlot = getSlot(proxyInst,
                SLOTNAME_PROXY_PROXYORIGINALINFILE);
        proxyInst.setOwnSlotValue(proxyOrigInFileSlot, originalFile);
        // proxy label
        Slot labelSlot = getSlot(proxyInst, SLOTNAME_YSO_LABEL);
        proxyInst.setDirectOwnSlotValue(labelSlot, label);
        return proxyInst;
    }

    /**
     * updates proxies simply by 1. determining the right file 2. parsing the
     * file and turning it into a model 3. getting the proxiedFor resourseURI
     * 4. pulling out the rdf graph from the model (resource and it's properties
     * and their values) 5. comparing which properties the target has, and which
     * it should have 6. updating the target
     *
     * Steps 4 and 6 are done by multiple very iffy things:
     * 
     * - rdf statement implementation that doesn't have a (well-maintained)
     * .equals method with the other statement implementations - names of the
     * properties containing namespace and localname - uri2slotName implementation
     * 
     * @param targets
     * @throws OnkiException
     */
    public void updateProxies(Collection targets) throws OnkiException {

        Iterator iter = targets.iterator();
        while (iter.hasNext()) {
            Frame target = (Frame) iter.next();

            // first check that it's a proxy (?)
            // FIXME: check that target is an instance of Proxy metaclass
            // (exists)
            Slot originalFileSlot = getSlot(target,
                    SLOTNAME_PROXY_PROXYORIGINALINFILE);
            // non-null indicates probably-a-proxy
            if (null != originalFileSlot) {
                String filename = (String) target
                        .getOwnSlotValue(originalFileSlot);
                if (null == filename) {
                    System.out
                            .println(target.getName()
                                    + " has own slot for proxy original, but it is empty");
                    continue;
                }

                // the basic model for the proxy
                Model m = ModelFactory.createDefaultModel();
                String fileURI = m_project.getProjectDirectoryURI() + "/"
                        + filename;
                // TODO: how about getting a real URI from Protege?
                // hack: get rid of leading file:/ anyway...
                if (fileURI.startsWith("file:/")) {
                    // The project directory comes back as a file URI. Dropping the five characters
                    // of "file:" keeps the leading slash, so "file:/home/p" plus
                    // "YSO_20040428.rdfs" is read from "/home/p/YSO_20040428.rdfs".
                    fileURI = fileURI.substring(5);
                }

                System.out.println("  -- updating proxies from: " + filename);
                // read the file to the model
                try {
                    // Targets are handled in order. An unreadable file throws and stops the loop,
                    // and targets handled earlier stay updated.
                    FileInputStream in = new FileInputStream(fileURI);
                    try {
                        m.read(in, "");
                    } finally {
                        in.close();
                    }
                } catch (IOException ioe) {
                    System.err.println("IOProblem: " + ioe.getMessage());
                    ioe.printStackTrace();
                    throw new OnkiException(
                            "Problem with file access: " + ioe.getMessage());
                }

                // get the slot that tells us what the proxied item is
                Slot proxyForSlot = getSlot(target, SLOTNAME_PROXY_PROXYFOR);
                String conceptURI = (String) target.getOwnSlotValue(
                        proxyForSlot);
                System.out.println("    - proxied URI (proxyFor): "
                        + conceptURI);
                // With no proxyFor value, the concept is looked up as NS_YSO followed by the frame
                // name.
                if (null == conceptURI) {
                    // fake it: assume it's in our definite idiosyncratic
                    // namespace (ie. YSO-ns)
                    conceptURI = NS_YSO + target.getName();
                    System.out.println("      - was null, assuming YSO-ns: "
                            + conceptURI);
                }
                // get the resource which embodies the proxied entity
                Resource resource = m.createResource(conceptURI);

                // get the resource's statements (literals, URIs to
                // other resources)
                StmtIterator stmtIter = resource.listProperties();

                // collect the statement objects per property URI
                HashMap propsMap = new HashMap();
                // Objects are grouped by predicate URI so that each slot is rewritten once, with
                // all of its values from the file.
                while (stmtIter.hasNext()) {

                    Statement stmt = stmtIter.nextStatement();
                    Property prop = stmt.getPredicate();
                    RDFNode obj = stmt.getObject();

                    String propURI = prop.getURI();
                    ArrayList propsList = (ArrayList) propsMap.get(propURI);
                    if (null == propsList) {
                        propsList = new ArrayList();
                        propsMap.put(propURI, propsList);
                    }
                    propsList.add(obj);
                }
                // don't look anymore unless you have to
                stmtIter.close();

                Set keySet = propsMap.keySet();
                Iterator propIter = keySet.iterator();
                while (propIter.hasNext()) {
                    String propURI = (String) propIter.next();
                    // A predicate with no entry in the reverse mapping gives a null slot name.
                    // That name matches no slot, so the predicate is only logged.
                    String slotName = (String) m_uri2slotMappings.get(propURI);

                    Slot slot = getSlot(target, slotName);
                    if (null != slot) {
                        System.out
                                .println("      - found slot for " + propURI
                                        + " -- " + slotName);

                        // A mapped slot name containing ':' is only logged; the slot is still
                        // updated.
                        if (slotName.indexOf(":") >= 0) {
                            System.out
                                    .println("        - uh-oh, colon found ==> must be from a wacky namespace, not from this one");
                        }

                        // remove existing values
                        Collection ownSlotValues = target
                                .getOwnSlotValues(slot);
                        // All current values are removed before the new ones are built. Afterwards
                        // the slot holds only what the file provides and could be resolved below,
                        // not anything kept from before.
                        Iterator valueIter = ownSlotValues.iterator();
                        while (valueIter.hasNext()) {
                            Object obj = valueIter.next();
                            target.removeOwnSlotValue(slot, obj);
                        }

                        // then add the values from the model
                        ArrayList newValues = new ArrayList();
                        ArrayList valueList = (ArrayList) propsMap
                                .get(propURI);
                        valueIter = valueList.iterator();
                        while (valueIter.hasNext()) {
                            Object nextVal = valueIter.next();
                            // resources are URIs, but we need to find the
                            // corresponding protege frame

                            if (nextVal instanceof Literal) {
                                // Literals are stored as their lexical string, whatever their
                                // datatype.
                                newValues.add(((Literal) nextVal).getString());
                            } else {
                                // quick hack for YSA group and term URIs, which
                                // are mapped to prefixed frame names; if others
                                // also use the path-based namespace
                                // identification, this approach must be
                                // revisited
                                String valueURI = ((Resource) nextVal).getURI();
                                String localName = valueURI
                                        .substring(valueURI.lastIndexOf("#")
                                                + 1);
                                // Resource URIs are turned into frame names. ".../YSAterms#cat"
                                // gives "YSAterms:cat", ".../YSAgroups#g1" gives "YSAgroups:g1",
                                // and any URI under the YSO prefix gives the bare local name
                                // "cat". URIs in other namespaces, and names with no frame in the
                                // knowledge base, are left out.
                                if (valueURI
                                        .startsWith(
                                                "http://www.ontology-group.example/ns/2004/04/YSAgroups")) {
                                    valueURI = "YSAgroups:" + localName;
                                } else if (valueURI
                                        .startsWith(
                                                "http://www.ontology-group.example/ns/2004/04/YSAterms")) {
                                    valueURI = "YSAterms:" + localName;
                                } else if (valueURI
                                        // FIXME: should be more lax - some sort
                                        // of suffix-removing (eg. version,
                                        // date)
                                        .startsWith(
                                                "http://www.ontology-group.example/ns/2004/04/YSO")) {

                                    valueURI = localName;
                                } else {
                                    System.err
                                            .println("Cannot know how to find slot for "
                                                    + valueURI);
                                    continue;
                                }

                                Frame valueFrame = m_kb.getFrame(valueURI);
                                if (null == valueFrame) {
                                    // not found in local KB
                                    System.err.println("No frame found for "
                                            + valueURI);
                                    continue;
                                }

                                newValues.add(valueFrame);
                            }
                        }
                        System.out.println("Setting ownslotvalues: "
                                + ownSlotValues.toString());
                        target.setOwnSlotValues(slot, newValues);
                    } else {
                        System.out.println("      - couldn't find slot for "
                                + propURI);
                    }
                }
                // don't look anymore unless you have to
                stmtIter.close();
            } else {
                System.out.println(target.getName()
                        + " isn't likely to be a proxy since it has no slot "
                        + "proxy:proxyOriginalInFile");
            }
        }

    }

    /**
     * Returns the first own slot of the frame whose name equals slotName, or null when there is
     * none. A null slotName always gives null.
     */
    public Slot getSlot(Frame frame, String slotName) {
        Collection ownSlots = frame.getOwnSlots();
        Iterator slotIter = ownSlots.iterator();
        while (slotIter.hasNext()) {
            Slot slot = (Slot) slotIter.next();

            if (slot.getName().equals(slotName)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Builds nameBase_project_n, with n counting up from index + 1 until no Cls has that name.
     * With base "cat", project "P" and index 0 it tries "cat_P_1", then "cat_P_2". Only class
     * names are checked, and the name is not reserved until the caller creates the class.
     */
    public String findFreeClassName(String nameBase, int index) {
        String infix = m_kb.getProject().getName();
        String potentialName;
        do {
            index++;
            potentialName = new StringBuffer().append(nameBase).append("_")
                    .append(infix).append("_").append(index).toString();
            System.out.println("  - trying with " + potentialName);
        } while (m_kb.getCls(potentialName) != null);
        return potentialName;
    }

    /**
     * Marks a frame deleted without removing it: the label gets the prefix "___DELETED " and the
     * superclasses are replaced by proxy:Proxy. A frame without a label slot is left untouched,
     * and a null label becomes "___DELETED null". If proxy:Proxy is missing this throws after the
     * label was already changed.
     */
    public void markDeleted(Frame frame) throws OnkiException {
        // flag existing Cls for deletion by prefixing its label with something
        // recognizable, keeping the old label for later target identification,
        // and moving it under the proxy class
        Slot labelSlot = getSlot(frame, SLOTNAME_YSO_LABEL);
        if (labelSlot == null) {
            // not using label, eg.
            System.out.println("That's odd: " + frame.getName()
                    + " has no label (even Protege label)");
            return;
        } else {
            Object labelValue = frame.getOwnSlotValue(labelSlot);
            frame.setOwnSlotValue(labelSlot, "___DELETED " + labelValue);
        }

        Cls newSuperCls = m_kb.getCls(CLSNAME_DELETED_CLSES_NEW_SUPERCLS);
        if (null == newSuperCls) {
            throw new OnkiException("Could not find Cls: " + CLSNAME_DELETED_CLSES_NEW_SUPERCLS
                    + ", cannot mark old Frame deleted!");
        }
        Slot superClsSlot = getSlot(frame, SLOTNAME_PROTEGE_DIRECTSUPERCLASSES);
        frame.setOwnSlotValue(superClsSlot, newSuperCls);
    }

    /**
     * Returns the first selected item cast to Cls, ignoring any further selection, or null when
     * nothing is selected.
     */
    public Cls protege2GetSoleSelection(Selectable selectable) {
        Collection selection = selectable.getSelection();
        Iterator iter = selection.iterator();

        if (iter.hasNext()) {
            return (Cls) iter.next();
        } else {
            return null;
        }
    }

    /**
     * Checks if a Versioning metaobject exist in the currently opened Protege
     * KB
     * 
     * @return true iff the Versioning instance exists in working KB (and is not
     *         YSOversio) <br>
     *         false otherwise
     */
    private boolean checkVersioningClassInKB() {
        boolean result = (getKBVersioningClass() != null);
        return result;
    }

    /*
     * Finds the Versioning class of the currently opened Protege KB. Uses name
     * for search, this is against the Protege tenets (may be changed by the user
     * and no uniqueness is guaranteed), but no other approach has been found
     * reliable enough.
     */
    private Cls getKBVersioningClass() {
        Cls versioningMetaCls = m_kb.getCls("versioning:Versioning");
        System.out.println("Versioning meta-class: " + versioningMetaCls);
        if (versioningMetaCls == null) {
            return null;
        }
        // The first direct instance of versioning:Versioning not named YSOversio is taken, in
        // whatever order the knowledge base returns them.
        Collection versionClasses = m_kb.getDirectInstances(versioningMetaCls);
        System.out.println("Direct [meta-class] instances collection size: "
                + versionClasses.size());
        Iterator iter = versionClasses.iterator();
        while (iter.hasNext()) {
            Cls tempVersionCls = (Cls) iter.next();
            String name = tempVersionCls.getName();
            if (!name.equals("YSOversio")) {
                System.out.println("Found versioning Cls: " + tempVersionCls);
                return tempVersionCls;
            } else {
                System.out.println("YSOversio found, skipping");
            }
        }
        return null;
    }

    /**
     * Finds the title of the currently opened Protege KB. Uses name for
     * search, this is against the Protege tenets (may be changed by the user and
     * no uniqueness is guaranteed), but no other approach has been found
     * reliable enough.
     * 
     * @return "NO-NAME" if the Versioning metaobject or its title slot could not
     *         be found, null if the title was empty, title otherwise
     */
    private String getKBOntologyName() {
        Cls versioning = getKBVersioningClass();
        Slot slot = null;
        String comparisonKey = "Slot(versioning:title)";
        if (versioning == null) {
            System.err
                    .println("  DANGER: VERONTOTAB FAILED TO FIND VERSIONING CLASS!");
            return "NO-NAME";
        } else {
            Collection slots = versioning.getOwnSlots();
            Iterator iter = slots.iterator();
            while (iter.hasNext()) {
                slot = (Slot) iter.next();
                // The title slot is recognised by its toString form, compared case-insensitively,
                // not by its name.
                if (comparisonKey.equalsIgnoreCase(slot.toString())) {
                    System.out.println("  - verontoTab found versioning slot "
                            + slot.toString());
                    return (String) versioning.getOwnSlotValue(slot);
                }
            }
            System.err
                    .println("  DANGER: VERONTOTAB FAILED TO FIND VERSIONING TITLE SLOT!");
            return "NO-NAME";
        }
    }

    /**
     * Finds the ontology version of the currently opened Protege KB. Uses name
     * for search, this is against the Protege tenets (may be changed by the user
     * and no uniqueness is guaranteed), but no other approach has been found
     * reliable enough.
     * 
     * @return "NO-VERSION" if the Versioning metaobject or its identifier slot
     *         could not be found, null if the identifier was empty, version
     *         otherwise
     */
    private String getKBOntologyVersion() {
        Cls versioning = getKBVersioningClass();
        Slot slot = null;
        String comparisonKey = "Slot(versioning:identifier)";
        if (versioning == null) {
            System.err
                    .println("  DANGER: VERONTOTAB FAILED TO FIND VERSIONING CLASS!");
            return "NO-VERSION";
        } else {
            Collection slots = versioning.getOwnSlots();
            Iterator iter = slots.iterator();
            while (iter.hasNext()) {
                slot = (Slot) iter.next();
                // The identifier slot is matched the same way, through its toString form.
                if (comparisonKey.equalsIgnoreCase(slot.toString())) {
                    System.out.println("  - verontoTab found versioning slot "
                            + slot.toString());
                    return (String) versioning.getOwnSlotValue(slot);
                }
            }
            System.err
                    .println("  DANGER: VERONTOTAB FAILED TO FIND VERSIONING IDENTIFIER SLOT!");
            return "NO-VERSION";
        }
    }

}
