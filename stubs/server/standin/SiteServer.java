/*
 * Stand-in for the three web sites the app talks to, none of which can be reached here: the
 * school's URP academic system (203.0.113.10:8080), the CET score site (chaxun.neea.edu.cn) and
 * the calendar site (www.calendar.example). A small HTTP proxy on 127.0.0.1: the app's requests
 * reach it through the standard http.proxyHost / http.proxyPort setting, and it answers each by
 * host and path from sites.tsv beside this file, with GBK pages shaped as JsoupUtil reads them.
 * Sessions go by a JSESSIONID cookie; every captcha code it issues is printed and kept in
 * lastCode, since nobody can read the picture in a test.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class SiteServer implements HttpHandler {

    private static final File DIR = new File("stubs/server/standin");
    private static final String[] RECORD = {"学号", "姓名", "性别", "学生类别", "民族", "出生日期",
            "系所", "专业", "年级", "班级", "校区", "离校日期", "学制", "学籍状态"};
    private static SiteServer running;
    /** The last captcha code issued, by either site. */
    public static volatile String lastCode;

    private final List<String[]> data = new ArrayList<>();
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private SiteServer() throws IOException {
        for (String line : Files.readAllLines(new File(DIR, "sites.tsv").toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                data.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server once and points the standard proxy setting at it. */
    public static synchronized int start() throws IOException {
        if (running == null) {
            running = new SiteServer();
        }
        int port = running.server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Ends every session, so each client has to log in again. */
    public static void logoutAll() {
        running.sessions.clear();
    }

    /** The records of a kind whose first fields equal the given values, fields after those. */
    private List<String[]> rows(String kind, String... match) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : data) {
            boolean same = row[0].equals(kind) && row.length > match.length;
            for (int i = 0; same && i < match.length; i++) {
                same = row[i + 1].equals(match[i]);
            }
            if (same) {
                found.add(java.util.Arrays.copyOfRange(row, match.length + 1, row.length));
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getAuthority() != null ? uri.getAuthority()
                : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> params = new HashMap<>();
        decode(uri.getRawQuery(), params);
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), params);
        String id = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.contains("JSESSIONID=")) {
            id = cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
        }
        if (id == null || !sessions.containsKey(id)) {
            id = Long.toHexString(random.nextLong());
            sessions.put(id, new ConcurrentHashMap<String, String>());
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        }
        Map<String, String> session = sessions.get(id);
        String path = uri.getPath();
        byte[] body;
        String type = "image/png";
        // Of the calendar site, this stub serves only the xl.png image from this folder, and every
        // other calendar path falls through to the 404 below, unlike the live site, which has more
        // pages.
        if ("www.calendar.example".equals(host) && path.equals("/images/xl.png")) {
            body = Files.readAllBytes(new File(DIR, "xl.png").toPath());
        } else if (path.equals("/validateCodeAction.do") || path.equals("/examcenter/image.jsp")) {
            body = captcha(session);
        } else if ("203.0.113.10:8080".equals(host) && path.equals("/xjInfoAction.do")
                && "img".equals(params.get("oper")) && session.containsKey("account")) {
            // Every logged-in account gets the same photo.png in this stub, where the school
            // system returns the photo of the student who is logged in.
            body = Files.readAllBytes(new File(DIR, "photo.png").toPath());
        } else {
            String page = "chaxun.neea.edu.cn".equals(host) ? cet(path, params, session)
                    : "203.0.113.10:8080".equals(host) ? school(path, params, session) : null;
            if (page == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = page.getBytes("GBK");
            type = "text/html; charset=GBK";
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void decode(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "GBK"), kv.length > 1 ? URLDecoder.decode(kv[1], "GBK") : "");
        }
    }

    private byte[] captcha(Map<String, String> session) throws IOException {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        session.put("code", code.toString());
        lastCode = code.toString();
        System.out.println("stand-in captcha: " + lastCode);
        BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF0F0E0));
        g.fillRect(0, 0, 60, 20);
        g.setColor(new Color(0x203080));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 16));
        g.drawString(lastCode, 6, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String page(String title, String body) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private String school(String path, Map<String, String> params, Map<String, String> session) {
        if (path.equals("/loginAction.do")) {
            String code = session.remove("code");
            if (code == null || !code.equalsIgnoreCase(params.get("v_yzm"))) {
                return page("URP 综合教务系统 - 登录", "<p>你输入的验证码错误，请您重新输入！</p>");
            }
            for (String[] student : rows("student", params.get("zjh"))) {
                if (student[0].equals(params.get("mm"))) {
                    session.put("account", params.get("zjh"));
                    return page("学分制综合教务", "<p>" + student[2] + "，欢迎使用</p>");
                }
            }
            return page("错误信息", "<p>你输入的证件号不存在或密码不正确，请您重新输入！</p>");
        }
        String account = session.get("account");
        if (account == null) {
            return page("错误信息", "<p>请您登录后再使用</p>");
        }
        String[] student = rows("student", account).get(0);
        String oper = String.valueOf(params.get("oper"));
        switch (path) {
            case "/xkAction.do":
                return page("学生选课结果", timetable(1, rows("lesson", account)));
            case "/gradeLnAllAction.do":
                StringBuilder grades = new StringBuilder("<table><tr><th>课程号</th><th>课序号</th>"
                        + "<th>课程名</th><th>英文课程名</th><th>学分</th><th>课程属性</th><th>成绩</th></tr>");
                int n = 0;
                for (String[] grade : rows("grade", account)) {
                    // Only the course name and the score come from sites.tsv. Every row gets a
                    // running counter in the course-number column, a fixed course serial of 01, an
                    // empty English name, a credit of 3 and the attribute 必修, whereas the school
                    // system lists each course's own values.
                    grades.append("<tr class=\"odd\"><td>").append(++n).append("</td><td>01</td><td>")
                            .append(grade[0]).append("</td><td></td><td>3</td><td>必修</td><td>")
                            .append(grade[1]).append("</td></tr>");
                }
                return page("全部及格成绩", grades + "</table>");
            case "/bxqcjcxAction.do":
                return page("本学期成绩", "<p>本学期成绩查询开关已关闭！</p>");
            case "/bjkbcxAction.do":
                if (oper.equals("bjkb_lb")) {
                    return page("列表", select("bjxnxq", "", rows("term"))
                            + select("bjxsh", null, rows("dept")));
                }
                String classes = params.containsKey("bjzyh") && !params.get("bjzyh").isEmpty()
                        ? select("bj", null, labels(rows("class", params.get("bjzyh")))) : "";
                return page("列表", select("bjzyh", null, rows("major", params.get("bjxsh"))) + classes);
            case "/bjKbInfoAction.do":
                return page("班级课表", timetable(2, rows("classlesson", params.get("xzxjxjhh"), params.get("xbjh"))));
            case "/lnkbcxAction.do":
                return page("历年学期课表查询", params.containsKey("zxjxjhh")
                        ? timetable(2, rows("classlesson", params.get("zxjxjhh"), student[10]))
                        : select("zxjxjhh", null, rows("term")));
            case "/xjInfoAction.do":
                // the rows and cells getUserInfo reads: {table, row, value cell} per field
                int[][] at = {{0, 0, 1}, {0, 0, 3}, {0, 3, 1}, {0, 3, 3}, {0, 5, 1}, {0, 6, 1}, {1, 0, 3},
                        {1, 1, 1}, {1, 2, 1}, {1, 2, 3}, {1, 3, 1}, {1, 6, 3}, {1, 8, 1}, {1, 9, 1}};
                String[][][] cells = new String[2][10][4];
                for (int i = 0; i < at.length; i++) {
                    cells[at[i][0]][at[i][1]][at[i][2] - 1] = RECORD[i];
                    cells[at[i][0]][at[i][1]][at[i][2]] = student[i + 1];
                }
                StringBuilder record = new StringBuilder();
                for (String[][] table : cells) {
                    record.append("<table id=\"tblView\">");
                    for (String[] row : table) {
                        record.append("<tr>");
                        for (String cell : row) {
                            record.append("<td>").append(cell == null ? "" : cell).append("</td>");
                        }
                        record.append("</tr>");
                    }
                    record.append("</table>");
                }
                return page("学籍查询", "<img src=\"xjInfoAction.do?oper=img\">" + record);
            default:
                return null;
        }
    }

    private static List<String[]> labels(List<String[]> rows) {
        List<String[]> options = new ArrayList<>();
        for (String[] row : rows) {
            options.add(new String[] {row[0], row[0]});
        }
        return options;
    }

    /** A select of value/label options, with an empty first option when first is given. */
    private static String select(String name, String first, List<String[]> options) {
        StringBuilder select = new StringBuilder("<select name=\"" + name + "\">");
        if (first != null) {
            select.append("<option value=\"\">").append(first).append("</option>");
        }
        for (String[] option : options) {
            select.append("<option value=\"").append(option[0]).append("\">").append(option[1]).append("</option>");
        }
        return select.append("</select>").toString();
    }

    /**
     * A URP timetable: header rows, then 上午, 下午 and 晚上 of four periods each with a break row
     * between them, and a closing note row. Each lesson cell spans two periods; cells holds
     * {index, text} with index = slot * 7 + day.
     */
    private static String timetable(int headerRows, List<String[]> cells) {
        String[] text = new String[42];
        java.util.Arrays.fill(text, "");
        for (String[] cell : cells) {
            text[Integer.parseInt(cell[0])] = cell[1];
        }
        StringBuilder table = new StringBuilder("<table class=\"displayTag\">");
        for (int i = 0; i < headerRows; i++) {
            table.append("<tr><th colspan=\"2\"></th><th>星期一</th><th>星期二</th><th>星期三</th>"
                    + "<th>星期四</th><th>星期五</th><th>星期六</th><th>星期日</th></tr>");
        }
        String[] parts = {"上午", "下午", "晚上"};
        for (int part = 0; part < 3; part++) {
            for (int period = 0; period < 4; period++) {
                table.append("<tr>");
                if (period == 0) {
                    table.append("<td rowspan=\"4\">").append(parts[part]).append("</td>");
                }
                table.append("<td>第").append(part * 4 + period + 1).append("节</td>");
                for (int day = 0; period % 2 == 0 && day < 7; day++) {
                    table.append("<td rowspan=\"2\">").append(text[(part * 2 + period / 2) * 7 + day]).append("</td>");
                }
                table.append("</tr>");
            }
            table.append(part < 2 ? "<tr><td colspan=\"9\">休息</td></tr>" : "");
        }
        return table.append("<tr><td colspan=\"9\">备注</td></tr></table>").toString();
    }

    private String cet(String path, Map<String, String> params, Map<String, String> session) {
        if (!path.equals("/examcenter/query.cn")) {
            return null;
        }
        StringBuilder result = new StringBuilder("<table><tr><td class=\"he\">成绩单</td>");
        String code = session.remove("code");
        for (String[] candidate : rows("cet", params.get("bkjb"), params.get("zkzh"), params.get("name"))) {
            if (code != null && code.equalsIgnoreCase(params.get("rand"))) {
                result.append("<td class=\"he\">").append(params.get("zkzh")).append("</td><td class=\"he\">")
                        .append(candidate[0]).append("</td><td class=\"he\">").append(params.get("name")).append("</td>");
                for (String value : java.util.Arrays.copyOfRange(candidate, 1, candidate.length)) {
                    result.append("<td class=\"he\">").append(value).append("</td>");
                }
            }
        }
        return page("全国大学英语四、六级考试成绩查询", result + "</tr></table>");
    }
}
