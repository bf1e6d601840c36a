/*
 * Maps a paged review listing: a top-level code, msg and data, where data carries the paging
 * numbers start, limit, total and pages plus the list of review items. The review screen parses a
 * response body into this type, reads start and total to decide whether another page exists, and
 * appends items to its displayed list. Each ItemsBean is one review. That screen reads Nickname,
 * AvatarUrl, Score, ScoreContent, Content, DateCreated, ReplyContent and Images2, and does not
 * read the other fields.
 */
package com.torlador.app.view.product.bean;

import java.util.List;

public class ProdEvaluteBean {

    private int code;
    private DataBean data;
    private String msg;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * start is echoed back, and the review screen adds its own limit to it to get the next
         * request offset; e.g. start 10 with limit 10 requests offset 20.
         */
        private int start;
        private int limit;
        /**
         * total is compared against start + limit to stop paging: with total 25 and start 20, 30
         * exceeds 25, so no further page is requested.
         */
        private int total;
        private int pages;
        /**
         * Typed Object, so no fixed structure is declared for it; reading it requires a cast or a
         * type check.
         */
        private Object obj;
        /**
         * The review screen passes this list to addAll, so it must be non-null there; an empty
         * list simply appends nothing.
         */
        private List<ItemsBean> items;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * Static, so an instance needs no enclosing DataBean.
         */
        public static class ItemsBean {

            private int Id;
            private String Nickname;
            /**
             * The review screen compares this with "" before loading it, so it expects a non-null
             * string that is empty when there is no avatar.
             */
            private String AvatarUrl;
            private String Content;
            private String DateCreated;
            private int OrderId;
            private int MemberId;
            /**
             * Images is untyped; the review screen displays Images2, the list of URL strings,
             * instead.
             */
            private Object Images;
            /**
             * Also compared with "": an empty value hides the reply block, and any other value
             * shows it behind a fixed label.
             */
            private String ReplyContent;
            private Object Shops;
            private String ShopName;
            private String ShopImg;
            private int DeliveryScore;
            private String DeliveryRemark;
            private int Satisfied;
            private String DeliveryTags;
            private String RealDeliveryDate;
            private String ScoreContent;
            /**
             * The review screen treats exactly 1 as one icon and every other value, including 0
             * when unset, as the other.
             */
            private int Score;
            /**
             * The review screen calls size() on this list and casts it to ArrayList to put it in
             * an Intent, so it must be non-null and an ArrayList at runtime.
             */
            private List<String> Images2;

            public int getId() {
                return Id;
            }

            public void setId(int Id) {
                this.Id = Id;
            }

            public String getNickname() {
                return Nickname;
            }

            /**
             * The parameter is lower-case, unlike the other setters, so this. is optional here,
             * though it is still written.
             */
            public void setNickname(String nickname) {
                this.Nickname = nickname;
            }

            public String getAvatarUrl() {
                return AvatarUrl;
            }

            public void setAvatarUrl(String AvatarUrl) {
                this.AvatarUrl = AvatarUrl;
            }

            public String getContent() {
                return Content;
            }

            public void setContent(String Content) {
                this.Content = Content;
            }

            public String getDateCreated() {
                return DateCreated;
            }

            public void setDateCreated(String DateCreated) {
                this.DateCreated = DateCreated;
            }

            public int getOrderId() {
                return OrderId;
            }

            public void setOrderId(int OrderId) {
                this.OrderId = OrderId;
            }

            public int getMemberId() {
                return MemberId;
            }

            public void setMemberId(int MemberId) {
                this.MemberId = MemberId;
            }

            public Object getImages() {
                return Images;
            }

            public void setImages(Object Images) {
                this.Images = Images;
            }

            public String getReplyContent() {
                return ReplyContent;
            }

            public void setReplyContent(String ReplyContent) {
                this.ReplyContent = ReplyContent;
            }

            public Object getShops() {
                return Shops;
            }

            public void setShops(Object Shops) {
                this.Shops = Shops;
            }

            public String getShopName() {
                return ShopName;
            }

            public void setShopName(String ShopName) {
                this.ShopName = ShopName;
            }

            public String getShopImg() {
                return ShopImg;
            }

            public void setShopImg(String ShopImg) {
                this.ShopImg = ShopImg;
            }

            public int getDeliveryScore() {
                return DeliveryScore;
            }

            public void setDeliveryScore(int DeliveryScore) {
                this.DeliveryScore = DeliveryScore;
            }

            public String getDeliveryRemark() {
                return DeliveryRemark;
            }

            public void setDeliveryRemark(String DeliveryRemark) {
                this.DeliveryRemark = DeliveryRemark;
            }

            public int getSatisfied() {
                return Satisfied;
            }

            public void setSatisfied(int Satisfied) {
                this.Satisfied = Satisfied;
            }

            public String getDeliveryTags() {
                return DeliveryTags;
            }

            public void setDeliveryTags(String DeliveryTags) {
                this.DeliveryTags = DeliveryTags;
            }

            public String getRealDeliveryDate() {
                return RealDeliveryDate;
            }

            public void setRealDeliveryDate(String RealDeliveryDate) {
                this.RealDeliveryDate = RealDeliveryDate;
            }

            public String getScoreContent() {
                return ScoreContent;
            }

            public void setScoreContent(String ScoreContent) {
                this.ScoreContent = ScoreContent;
            }

            public int getScore() {
                return Score;
            }

            public void setScore(int Score) {
                this.Score = Score;
            }

            public List<String> getImages2() {
                return Images2;
            }

            public void setImages2(List<String> Images2) {
                this.Images2 = Images2;
            }
        }
    }
}
