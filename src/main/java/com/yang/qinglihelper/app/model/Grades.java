/*
 * Serializable holder for one course name and its grade text, both filled by JsoupUtil from the
 * cells of a table row.
 */
package com.yang.qinglihelper.app.model;

import java.io.Serializable;

public class Grades implements Serializable{

	private String CourseName;
	private String grades;

	public String getCourseName() {
		return CourseName;
	}

	public void setCourseName(String courseName) {
		CourseName = courseName;
	}

	public String getGrades() {
		return grades;
	}

	public void setGrades(String grades) {
		this.grades = grades;
	}

}
