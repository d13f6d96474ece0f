/*
 * Robolectric tests that feed JsoupUtil hand-built HTML and check its output: the announcement
 * list, a score page with no score cells and a department select.
 */
package com.yang.qinglihelper.app.util;

import static org.junit.Assert.assertEquals;

import com.yang.qinglihelper.app.model.GongGao;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' public calls and page shapes that no screen reaches here. */
@RunWith(RobolectricTestRunner.class)
public class JsoupUtilTest {

    @Test
    public void announcementsStartAtTheFourteenthLink() {
        StringBuilder html = new StringBuilder("<html><body>");
        // The thirteen STYLE3 links before the notices are skipped, so only the last two come
        // back, each with the smallfont date that follows it.
        for (int i = 1; i <= 13; i++) {
            html.append("<a class=\"STYLE3\" title=\"栏目").append(i).append("\" href=\"/c").append(i).append("\">栏目</a>");
        }
        html.append("<a class=\"STYLE3\" title=\"关于期末考试安排的通知\" href=\"/n/1.html\">通知</a>")
                .append("<font class=\"smallfont\">2015-06-01</font>")
                .append("<a class=\"STYLE3\" title=\"图书馆开放时间调整\" href=\"/n/2.html\">通知</a>")
                .append("<font class=\"smallfont\">2015-06-03</font></body></html>");
        List<GongGao> list = JsoupUtil.getGongGao(html.toString());
        assertEquals(2, list.size());
        assertEquals("关于期末考试安排的通知", list.get(0).getTitle());
        assertEquals("/n/1.html", list.get(0).getHref());
        assertEquals("2015-06-01", list.get(0).getTime());
        assertEquals("图书馆开放时间调整", list.get(1).getTitle());
        assertEquals("2015-06-03", list.get(1).getTime());
    }

    @Test
    public void scorePageWithoutScoreCellsGivesNoScores() {
        // A busy page without score cells gives an empty list, not an error.
        assertEquals(0, JsoupUtil.getEnglish("<html><title>系统繁忙</title></html>").size());
    }

    @Test
    public void departmentsMapLabelsToValues() {
        // getYXInfo gives a label-to-value map at index 0 and the labels in page order at index 1.
        List<Object> info = JsoupUtil.getYXInfo("<select name=\"bjxsh\"><option value=\"06\">计算机工程学院</option>"
                + "<option value=\"02\">机械工程学院</option></select>");
        assertEquals("02", ((Map<?, ?>) info.get(0)).get("机械工程学院"));
        assertEquals(java.util.Arrays.asList("计算机工程学院", "机械工程学院"), info.get(1));
    }
}
