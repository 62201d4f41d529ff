/*
 * Holds one feedback question of a job, with its rating and remarks, as plain fields with getters
 * and setters. The copying constructor takes the text and type fields from a master question and
 * leaves id, jobId, rating and remarks unset. jobId therefore stays 0 until the caller sets it.
 */
package com.beldator.sa.execution.db;

public class FeedbackQuestion {

    private long id;
    private long jobId;
    private String question;
    private int serviceType;
    private int templateType;
    private String ratingType;
    /**
     * A boxed Integer, so an unrated question can hold null, unlike the int fields.
     */
    private Integer rating;
    private String remarks;

    public FeedbackQuestion() {
    }

    /**
     * A job's copy of a master question, not yet rated.
     */
    public FeedbackQuestion(MasterFeedbackQuestion masterQuestion) {
        // Only these four values are copied from the master question.
        this.question = masterQuestion.getQuestion();
        this.serviceType = masterQuestion.getServiceType();
        this.templateType = masterQuestion.getTemplateType();
        this.ratingType = masterQuestion.getRatingType();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getRatingType() {
        return ratingType;
    }

    public void setRatingType(String ratingType) {
        this.ratingType = ratingType;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
