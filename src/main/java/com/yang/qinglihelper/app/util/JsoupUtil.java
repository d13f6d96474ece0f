/*
 * Turns HTML pages from the server into lists for the screens, using Jsoup selectors. Most methods
 * first read the page title to tell the expected page from an error or login page. When the title
 * does not match they return null, so callers can tell a failed request from an empty result.
 * Timetable parsers walk table rows at fixed offsets and collect cell texts row by row. Option
 * parsers return a list whose even slots hold text-to-value maps and whose odd slots hold the
 * option texts in page order.
 */
package com.yang.qinglihelper.app.util;

import android.util.Log;

import com.yang.qinglihelper.app.model.GongGao;
import com.yang.qinglihelper.app.model.Grades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupUtil {

	/**
	 * Returns null for the error-title page. Otherwise it builds one Grades per tr.odd row of any
	 * table, taking the course name from the third cell and the grade from the seventh.
	 */
	public static List<Grades> getAllGrades(String html) {

		List<Grades> list = new ArrayList<Grades>();

		Document doc = Jsoup.parse(html);
		String title = doc.select("title").text();
		if (title.equals("错误信息")) {

			return list = null;
		}

		Elements trs = doc.select("table").select("tr.odd");

		for (Element e : trs) {

			Grades grades = new Grades();

			grades.setCourseName(e.getElementsByTag("td").get(2).text());
			grades.setGrades(e.getElementsByTag("td").get(6).text());
			list.add(grades);
		}

		return list;

	}

	public static List<String> getPersonCourse(String html) {
		List<String> lists = new ArrayList<String>();
		Document doc = Jsoup.parse(html);

		String title = doc.select("title").text();
		if (title.equals("学生选课结果")) {

			Element table = doc.select("table.displayTag").first();

			Elements trs = table.select("tr");

			// Visits rows 1, 3, 6, 8, 11, 13 and so on: the step is 2, but the bumps below turn 5
			// into 6 and 10 into 11, and the loop stops before the last row.
			for (int i = 1; i < trs.size() - 1; i += 2) {

				if (i == 5 || i == 10)
					i++;
				Element e = trs.get(i);

				int w = 1;

				// Rows 1, 6 and 11 skip two leading cells and every other visited row skips one;
				// the remaining cells are added left to right.
				if (i == 1 || i == 6 || i == 11) {
					w = 2;
				}
				for (; w < e.getElementsByTag("td").size(); w++) {

					String courseName = e.getElementsByTag("td").get(w).text();
					lists.add(courseName);
				}
			}
		} else {
			lists = null;
		}

		return lists;
	}

	/**
	 * Same walk as getPersonCourse shifted down one row, visiting rows 2, 4, 7, 9, 12, 14 and so
	 * on, with rows 2, 7 and 12 skipping two cells. There is no title check, so it returns null
	 * only when no displayTag table exists.
	 */
	public static List<String> getClassSchedule(String html) {

		List<String> lists = new ArrayList<String>();
		Document doc = Jsoup.parse(html);

		Element table = doc.select("table.displayTag").first();
		if (table == null) {
			return null;
		}

		Elements trs = table.select("tr");

		for (int i = 2; i < trs.size() - 1; i += 2) {

			if (i == 6 || i == 11)
				i++;
			Element e = trs.get(i);

			int w = 1;

			if (i == 2 || i == 7 || i == 12) {
				w = 2;
			}
			for (; w < e.getElementsByTag("td").size(); w++) {

				String courseName = e.getElementsByTag("td").get(w).text();
				lists.add(courseName);
			}
		}

		return lists;
	}

	/**
	 * Walks rows exactly as getClassSchedule does, but only when the page title matches; otherwise
	 * it returns null.
	 */
	public static List<String> getLiNianSchedule(String html) {

		List<String> lists = new ArrayList<String>();
		Document doc = Jsoup.parse(html);
		String title = doc.select("title").text();
		if (title.equals("历年学期课表查询")) {

			Element table = doc.select("table.displayTag").first();
			Elements trs = table.select("tr");

			for (int i = 2; i < trs.size() - 1; i += 2) {

				if (i == 6 || i == 11)
					i++;
				Element e = trs.get(i);
				int w = 1;
				if (i == 2 || i == 7 || i == 12) {
					w = 2;
				}
				for (; w < e.getElementsByTag("td").size(); w++) {

					String courseName = e.getElementsByTag("td").get(w).text();
					lists.add(courseName);
				}
			}
		} else {
			lists = null;
		}

		return lists;
	}

	/**
	 * Only tells the error-title page, which gives null, from any other page, which gives an empty
	 * list; no rows are read.
	 */
	public static List<Grades> getBXQGrade(String html) {
		List<Grades> list = new ArrayList<Grades>();

		Document doc = Jsoup.parse(html);
		String title = doc.select("title").text();
		if (title.equals("错误信息")) {

			return list = null;
		}

		return list;
	}

	public static int getLoginInfo(String html) {

		Document doc = Jsoup.parse(html);
		String title = doc.select("title").text();
		// Stays 0 for the login form itself and for any title other than the two checked.
		int i = 0;
		if (!title.equals("URP 综合教务系统 - 登录")) {

			if (title.equals("错误信息")) {
				i = 2;// 密码出错
			} else if (title.equals("学分制综合教务")) {
				i = 1;// 登录成功
			}

		}

		return i;
	}

	/**
	 * Returns [map_xq, list_xq, map_yx, list_yx] built from the bjxnxq and bjxsh select options,
	 * or null when the title does not match.
	 */
	public static List<Object> getXQInfo(String html) {

		List<Object> lists = new ArrayList<Object>();
		HashMap<String, Object> map_xq = new HashMap<String, Object>();
		List<String> list_xq = new ArrayList<String>();
		HashMap<String, Object> map_yx = new HashMap<String, Object>();
		List<String> list_yx = new ArrayList<String>();
		Document doc = Jsoup.parse(html);
		String title = doc.select("title").text();
		if (title.equals("列表")) {
			Elements options = doc.select("select[name=bjxnxq]>option");

			for (Element e : options) {

				// The HashMap keeps the last value for a repeated option text, while the list
				// keeps every text, duplicates included.
				map_xq.put(e.text().toString(), e.attr("value"));
				list_xq.add(e.text());
			}
			Elements os = doc.select("select[name=bjxsh]>option");

			for (Element e : os) {
				map_yx.put(e.text().toString(), e.attr("value"));
				list_yx.add(e.text());
			}
			// The two removals differ: the list loses its first option by position, but the map
			// loses only an entry whose text is empty. So if the first option reads "A", it leaves
			// list_xq but stays in map_xq. With no options, remove(0) throws
			// IndexOutOfBoundsException.
			list_xq.remove(0);
			map_xq.remove("");

			lists.add(map_xq);
			lists.add(list_xq);
			lists.add(map_yx);
			lists.add(list_yx);
		} else {
			lists = null;
		}

		return lists;
	}

	/**
	 * No title check, so it always returns [map, list_yx], both empty when the page has no bjxsh
	 * options. getZYinfo and getBJinfo below follow the same pattern for bjzyh and bj.
	 */
	public static List<Object> getYXInfo(String html) {

		List<Object> lists = new ArrayList<Object>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<String> list_yx = new ArrayList<String>();

		Document doc = Jsoup.parse(html);
		Elements options = doc.select("select[name=bjxsh]>option");

		for (Element e : options) {
			map.put(e.text(), e.attr("value"));
			list_yx.add(e.text());
		}

		lists.add(map);
		lists.add(list_yx);
		return lists;
	}

	public static List<Object> getZYinfo(String html) {

		List<Object> lists = new ArrayList<Object>();
		HashMap<String, Object> map_zy = new HashMap<String, Object>();
		List<String> list_zy = new ArrayList<String>();

		Document doc = Jsoup.parse(html);
		Elements options = doc.select("select[name=bjzyh]>option");

		for (Element e : options) {
			map_zy.put(e.text(), e.attr("value"));
			list_zy.add(e.text());
		}
		lists.add(map_zy);
		lists.add(list_zy);
		return lists;
	}

	public static List<Object> getBJinfo(String html) {

		List<Object> lists = new ArrayList<Object>();
		HashMap<String, Object> map_bj = new HashMap<String, Object>();
		List<String> list_bj = new ArrayList<String>();

		Document doc = Jsoup.parse(html);
		Elements options = doc.select("select[name=bj]>option");

		for (Element e : options) {
			map_bj.put(e.text().toString(), e.attr("value"));
			list_bj.add(e.text());
		}
		lists.add(map_bj);
		lists.add(list_bj);
		return lists;
	}

	/**
	 * Same two-slot result for the zxjxjhh options, but null unless the title matches.
	 */
	public static List<Object> getLinian(String html) {

		List<Object> lists = new ArrayList<Object>();
		HashMap<String, Object> map_linian = new HashMap<String, Object>();
		List<String> list_linian = new ArrayList<String>();

		Document doc = Jsoup.parse(html);
		String title = doc.select("title").text();
		if (title.equals("历年学期课表查询")) {

			Elements options = doc.select("select[name=zxjxjhh]>option");

			for (Element e : options) {
				map_linian.put(e.text().toString(), e.attr("value"));
				list_linian.add(e.text());
			}

			lists.add(map_linian);
			lists.add(list_linian);
		} else {
			lists = null;
		}

		return lists;
	}

	public static List<String> getEnglish(String html) {

		List<String> list = new ArrayList<String>();
		Document doc = Jsoup.parse(html);
		Elements tds = doc.select("td.he");

		for (Element e : tds) {

			String data = e.text().toString();
			list.add(data);
			Log.i("TAG", data);
		}

		if (!list.isEmpty()) {
			// The guard keeps remove(0) from throwing when no td.he cell exists; otherwise the
			// first cell's text is dropped.
			list.remove(0);
		}

		return list;
	}

	/**
	 * Returns null unless the title matches; otherwise fourteen strings in the order added below,
	 * which UserInfoActivity reads at indexes 0 to 13. Values come from fixed row and cell
	 * positions in the first two table#tblView tables, so a page with fewer tables, rows or cells
	 * throws IndexOutOfBoundsException.
	 */
	public static List<String> getUserInfo(String html) {

		List<String> list = new ArrayList<String>();
		Document doc = Jsoup.parse(html);

		String title = doc.select("title").text();
		if (title.equals("学籍查询")) {

			Elements tables = doc.select("table#tblView");
			Element table1 = tables.get(0);
			Elements trs = table1.select("tr");

			String xuehao = (trs.get(0).getElementsByTag("td").get(1)).text()
					.toString();
			String xingming = (trs.get(0).getElementsByTag("td").get(3))
					.text().toString();
			String xingbie = (trs.get(3).getElementsByTag("td").get(1)).text()
					.toString();
			String leibie = (trs.get(3).getElementsByTag("td").get(3)).text()
					.toString();
			String minzu = (trs.get(5).getElementsByTag("td").get(1)).text()
					.toString();
			String shengri = (trs.get(6).getElementsByTag("td").get(1)).text()
					.toString();

			Element table2 = tables.get(1);
			Elements trs1 = table2.select("tr");
			String xisuo = (trs1.get(0).getElementsByTag("td").get(3)).text()
					.toString();
			String zhuanye = (trs1.get(1).getElementsByTag("td").get(1)).text()
					.toString();
			String nianji = (trs1.get(2).getElementsByTag("td").get(1)).text()
					.toString();
			String banji = (trs1.get(2).getElementsByTag("td").get(3)).text()
					.toString();
			String xiaoqu = (trs1.get(3).getElementsByTag("td").get(1)).text()
					.toString();
			String lixiao = (trs1.get(6).getElementsByTag("td").get(3)).text()
					.toString();
			String xuezhi = (trs1.get(8).getElementsByTag("td").get(1)).text()
					.toString();
			String zhuangtai = (trs1.get(9).getElementsByTag("td").get(1))
					.text().toString();

			list.add(xuehao);
			list.add(xingming);
			list.add(xingbie);
			list.add(leibie);
			list.add(minzu);
			list.add(shengri);
			list.add(xisuo);
			list.add(zhuanye);
			list.add(nianji);
			list.add(banji);
			list.add(xiaoqu);
			list.add(lixiao);
			list.add(xuezhi);
			list.add(zhuangtai);

		} else {
			list = null;
		}
		return list;
	}

	public static List<GongGao> getGongGao(String html) {

		List<GongGao> lists = new ArrayList<GongGao>();

		Document doc = Jsoup.parse(html);
		Elements a = doc.select("a.STYLE3");
		Elements font = doc.select("font.smallfont");
		int j = 0;
		// i and j advance together and j is always i minus 13, so both conditions mean i < 33.
		// That gives at most 20 notices, pairing links 13 to 32 with smallfont elements 0 to 19.
		// With 25 links, the break stops after 12 notices. There must be at least as many
		// smallfont elements as links read, or font.get throws.
		for (int i = 13; i < 33 || j < 20; i++, j++) {

			if (i >= a.size()) {
				break;
			}

			GongGao gonggao = new GongGao();
			String title = a.get(i).attr("title").toString();
			String href = a.get(i).attr("href").toString();
			String time = font.get(j).text().toString();
			gonggao.setTitle(title);
			gonggao.setHref(href);
			gonggao.setTime(time);
			lists.add(gonggao);

			Log.i("TAG", title + time);

		}

		return lists;
	}

}
