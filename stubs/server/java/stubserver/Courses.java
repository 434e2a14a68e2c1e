// Stand-in for the course data service: course search (courseSearchNew.php), course download
// (loadCourse.php), scorecards (scorecard/getXML.php), gold-pass and tee-time flags (gold_pass.php)
// and the tee-time pages, all answered from the files in stubs/server/data.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

final class Courses {
    static final String TEE_TIME_BASE = "http://www.golfservice.example/teetimes/";
    static final String NO_SCORECARD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<scorecards></scorecards>\n";

    /** One line of courses.txt. */
    static final class Course {
        int id;
        String name, city, state, pubPriv, callingNo;
        double lat, lon;
        boolean goldPass, teeTime;

        String teeTimeLink() {
            return teeTime ? TEE_TIME_BASE + id + ".html" : "";
        }
    }

    private final Path dir;
    private final List<Course> index = new ArrayList<>();

    Courses(Path dataDir) throws IOException {
        this.dir = dataDir;
        for (String line : Files.readAllLines(dataDir.resolve("courses.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Course c = new Course();
            c.id = Integer.parseInt(f[0].trim());
            c.name = f[1];
            c.city = f[2];
            c.state = f[3];
            c.pubPriv = f[4];
            c.lat = Double.parseDouble(f[5]);
            c.lon = Double.parseDouble(f[6]);
            c.goldPass = Boolean.parseBoolean(f[7].trim());
            c.teeTime = Boolean.parseBoolean(f[8].trim());
            c.callingNo = f[9].trim();
            index.add(c);
        }
    }

    Course find(int id) {
        for (Course c : index) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * courseSearchNew.php. By name (query): "id|name|city|state|Public" for each name containing
     * the query, ignoring case. By place (lat, lon, metric 1|0, dist): "id|name|city|state|3.2",
     * nearest first, distance in km (metric=1) or miles, only those within dist when it is given.
     */
    String search(Map<String, String> p) {
        StringBuilder out = new StringBuilder();
        String query = p.get("query");
        if (query != null) {
            String q = query.trim().toLowerCase(Locale.ROOT);
            if (q.isEmpty()) {
                return "";
            }
            List<Course> hits = new ArrayList<>();
            for (Course c : index) {
                if (c.name.toLowerCase(Locale.ROOT).contains(q)) {
                    hits.add(c);
                }
            }
            hits.sort(Comparator.comparing(c -> c.name));
            for (Course c : hits) {
                out.append(row(c)).append(c.pubPriv).append('\n');
            }
            return out.toString();
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lon = Double.parseDouble(p.get("lon"));
        } catch (RuntimeException e) {
            return "";
        }
        boolean metric = "1".equals(p.get("metric"));
        double limit = Double.MAX_VALUE;
        if (p.get("dist") != null && !p.get("dist").isBlank()) {
            limit = Double.parseDouble(p.get("dist"));
        }
        List<double[]> hits = new ArrayList<>(); // {distance, index}
        for (int k = 0; k < index.size(); k++) {
            Course c = index.get(k);
            double km = km(lat, lon, c.lat, c.lon);
            double d = metric ? km : km / 1.609344;
            if (d <= limit) {
                hits.add(new double[] {d, k});
            }
        }
        hits.sort(Comparator.comparingDouble(h -> h[0]));
        for (double[] h : hits) {
            Course c = index.get((int) h[1]);
            out.append(row(c)).append(String.format(Locale.US, "%.1f", h[0])).append('\n');
        }
        return out.toString();
    }

    private static String row(Course c) {
        return c.id + "|" + c.name + "|" + c.city + "|" + c.state + "|";
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** loadCourse.php: the course XML of course_id, or null when there is none. */
    byte[] courseXml(String courseId) throws IOException {
        return file("courses/" + number(courseId) + ".xml");
    }

    /** scorecard/getXML.php: the scorecard of that course and segment, or one without tees. */
    byte[] scorecardXml(String courseId, String segmentId) throws IOException {
        byte[] b = file("scorecards/" + number(courseId) + "-" + number(segmentId) + ".xml");
        return b != null ? b : NO_SCORECARD.getBytes(StandardCharsets.UTF_8);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private byte[] file(String name) throws IOException {
        Path f = dir.resolve(name);
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /**
     * gold_pass.php: an item for each course_id of the request that is in the index (unknown ids,
     * such as the 51917 the app always adds, get none). Throws on a body that is not XML.
     */
    String goldPasses(String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList ids = f.newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("course_id");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<getGoldPassesResponse><items>\n");
        for (int k = 0; k < ids.getLength(); k++) {
            Course c = find(number(ids.item(k).getTextContent()));
            if (c == null) {
                continue;
            }
            out.append("<item><courseId>").append(c.id).append("</courseId>")
                    .append("<has_gold_pass>").append(c.goldPass).append("</has_gold_pass>")
                    .append("<has_tee_time>").append(c.teeTime).append("</has_tee_time>")
                    .append("<tee_time_link>").append(xml(c.teeTimeLink())).append("</tee_time_link>")
                    .append("<calling_no>").append(xml(c.callingNo)).append("</calling_no></item>\n");
        }
        return out.append("</items></getGoldPassesResponse></soap:Body></soap:Envelope>\n").toString();
    }

    /**
     * teetimes/<id>.html for a course with tee times, teetimes/ (index.html) and teetimes/search.php
     * (the app's tee_time_search_url) listing them; else null.
     */
    String teeTimePage(String file) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><title>Tee times</title></head><body>\n");
        if (file.isEmpty() || file.equals("index.html") || file.equals("search.php")) {
            b.append("<h1>Book a tee time</h1>\n<ul>\n");
            for (Course c : index) {
                if (c.teeTime) {
                    b.append("<li><a href=\"").append(c.teeTimeLink()).append("\">").append(xml(c.name))
                            .append("</a>, ").append(xml(c.city)).append("</li>\n");
                }
            }
            b.append("</ul>\n");
        } else {
            Course c = file.endsWith(".html") ? find(number(file.substring(0, file.length() - 5))) : null;
            if (c == null || !c.teeTime) {
                return null;
            }
            b.append("<h1>Tee times at ").append(xml(c.name)).append("</h1>\n<ul>\n");
            for (String t : new String[] {"08:00", "08:10", "09:30", "13:40"}) {
                b.append("<li>").append(t).append(" - 4 players</li>\n");
            }
            b.append("</ul>\n<p>Call ").append(xml(c.callingNo)).append(" to book.</p>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
