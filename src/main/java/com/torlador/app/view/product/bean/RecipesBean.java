/*
 * Holds a recipe listing response: code and msg plus data, which here is a list of DataBean
 * entries rather than a single object. Each entry carries an int recipeId, strings such as
 * CoverImgUrl, CookingTime, Title and Description, two int counters and a url string.
 */
package com.torlador.app.view.product.bean;

import java.util.List;

public class RecipesBean {

    private int code;
    private String msg;
    /**
     * A list, unlike the single data object in the other response beans; it stays null until it is
     * set.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * recipeId and url are lower-case while the other fields are capitalised, so any mapping
         * by field name must use exactly these spellings.
         */
        private int recipeId;
        private String CoverImgUrl;
        /**
         * CookingTime is a String rather than a number, so any arithmetic on it needs parsing
         * first.
         */
        private String CookingTime;
        /**
         * LookNum and RecommendationNum are ints that read as 0 when never set.
         */
        private int LookNum;
        private String Title;
        private int RecommendationNum;
        private String Description;

        private String url;

        public int getRecipeId() {
            return recipeId;
        }

        public void setRecipeId(int recipeId) {
            this.recipeId = recipeId;
        }

        public String getCoverImgUrl() {
            return CoverImgUrl;
        }

        public void setCoverImgUrl(String CoverImgUrl) {
            this.CoverImgUrl = CoverImgUrl;
        }

        public String getCookingTime() {
            return CookingTime;
        }

        public void setCookingTime(String CookingTime) {
            this.CookingTime = CookingTime;
        }

        public int getLookNum() {
            return LookNum;
        }

        public void setLookNum(int LookNum) {
            this.LookNum = LookNum;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public int getRecommendationNum() {
            return RecommendationNum;
        }

        public void setRecommendationNum(int RecommendationNum) {
            this.RecommendationNum = RecommendationNum;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
