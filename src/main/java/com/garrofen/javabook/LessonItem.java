/*
 * Holds one row of a lesson table: XqqActivity.loadItems fills it through the setters, then
 * ItemAdapter and the row click handler read title, content, importance and number.
 */
package com.garrofen.javabook;

public class LessonItem {
    private Integer id; // 主键，ID
    private String title; // 标题
    private String content; // 内容
    /**
     * The value 9 marks a section header in both ItemAdapter and XqqActivity.
     */
    private Integer importance; // 重要级别
    private Integer showFlag; // 是否展示
    private Integer version; // 版本号
    /**
     * Only set for rows whose importance is not 9, so it stays null on header rows.
     */
    private Integer number; // 序号

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getImportance() {
        return importance;
    }

    public void setImportance(Integer importance) {
        this.importance = importance;
    }

    public void setShowFlag(Integer showFlag) {
        this.showFlag = showFlag;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }
}
