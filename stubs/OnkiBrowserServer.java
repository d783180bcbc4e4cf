/*
 * Stand-in for the ONKI concept browser server, which the "OnKi Browser" Protégé tab shows and
 * which can't be had. A small HTTP server on localhost that serves pages computed from one RDF
 * file, read with Jena: "/" lists the file's labelled resources, each with an ordinary link to a
 * page of its statements and an inclusion link (query uri, with '#' as %23, label and inc=1, both
 * otherwise as written, since the tab decodes no more) that the tab turns into a proxy class. Started as the README says:
 *
 *     java -cp $CP stubs/OnkiBrowserServer.java FILE.rdf [PORT]     (PORT defaults to 8890)
 */

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class OnkiBrowserServer {

    private static final String[] LABELS = {
        "http://www.w3.org/2000/01/rdf-schema#label",
        "http://www.w3.org/TR/1999/PR-rdf-schema-19990303#label" };

    private final Model m_model = ModelFactory.createDefaultModel();

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: java OnkiBrowserServer FILE.rdf [PORT]");
            System.exit(1);
        }
        OnkiBrowserServer browser = new OnkiBrowserServer();
        browser.m_model.read(new FileInputStream(args[0]), "");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8890;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", browser::handle);
        server.start();
        System.out.println("Browsing " + args[0] + " at http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            String[] pair = param.split("=", 2);
            if (pair[0].equals("uri") && pair.length == 2) {
                uri = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            }
        }
        String page = uri == null ? indexPage() : resourcePage(m_model.getResource(uri));
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String indexPage() {
        StringBuilder html = new StringBuilder("<html><body><h2>Concepts</h2><ul>");
        ResIterator subjects = m_model.listSubjects();
        while (subjects.hasNext()) {
            Resource subject = subjects.nextResource();
            if (subject.getURI() != null && label(subject) != null) {
                html.append("<li>").append(links(subject)).append("</li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private String resourcePage(Resource resource) {
        StringBuilder html = new StringBuilder("<html><body><p><a href=\"/\">All concepts</a></p><h2>")
            .append(escape(resource.getURI())).append("</h2><p>").append(links(resource))
            .append("</p><table border=\"1\">");
        StmtIterator statements = resource.listProperties();
        while (statements.hasNext()) {
            Statement statement = statements.nextStatement();
            RDFNode object = statement.getObject();
            html.append("<tr><td>").append(escape(statement.getPredicate().getURI())).append("</td><td>");
            if (object instanceof Literal) {
                html.append(escape(((Literal) object).getString()));
            } else if (((Resource) object).getURI() != null && label((Resource) object) != null) {
                html.append(links((Resource) object));
            } else {
                html.append(escape(String.valueOf(((Resource) object).getURI())));
            }
            html.append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /** The ordinary link to the resource's page, then its inclusion link. */
    private String links(Resource resource) {
        String label = label(resource);
        String uriParam = "uri=" + resource.getURI().replace("#", "%23");
        return "<a href=\"/?" + escape(uriParam) + "\">" + escape(label) + "</a> <a href=\"/?"
            + escape(uriParam + "&label=" + label + "&inc=1")
            + "\">[include]</a>";
    }

    private String label(Resource resource) {
        for (String labelURI : LABELS) {
            Statement statement = resource.getProperty(m_model.createProperty(labelURI));
            if (statement != null && statement.getObject() instanceof Literal) {
                return ((Literal) statement.getObject()).getString();
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
