/*
 * Mirrors a home-page response as a tree of static nested classes under one data object: banners,
 * icons, recommended products, a limit strip, shop items with optional recipes, and enjoy entries.
 * Gson sets the fields directly by reflection and never calls the setters, so renaming an accessor
 * changes nothing in parsing. Absent keys leave Java defaults, so lists and nested objects may be
 * null and numbers 0. Several types read the same key into different Java types, and a JSON value
 * of the wrong shape makes Gson reject the whole response.
 */
package com.torlador.app.view.home.bean;

import com.google.gson.annotations.SerializedName;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import java.util.List;

/** Home-page data (Request.LoadHomeData), read with Gson: field names are the JSON keys. */
public class HomeBean {
    /**
     * The root's only field, so every other top-level key in the response is skipped. It is null
     * when the key is missing or sent as null, so check it before calling getData().getBanners().
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static so Gson can create it without an enclosing HomeBean; each list below is null when its
     * key is absent, so test it before iterating.
     */
    public static class DataBean {
        private List<BannersBean> banners;
        /**
         * Each array element becomes one IconsBean, in the order the array lists them.
         */
        private List<IconsBean> icons;
        /**
         * Objects rather than lists: null when absent, so getHyhRecommends().getProducts() needs
         * two null checks, and likewise for limit and shop.
         */
        private HyhRecommendsBean hyhRecommends;
        private LimitBean limit;
        private ShopBean shop;
        private List<EnjoyBean> enjoy;

        /**
         * Returns the stored list itself, not a copy, so adding or removing through it changes
         * this bean for every other holder of the list.
         */
        public List<BannersBean> getBanners() {
            return banners;
        }

        public void setBanners(List<BannersBean> banners) {
            this.banners = banners;
        }

        public List<IconsBean> getIcons() {
            return icons;
        }

        public void setIcons(List<IconsBean> icons) {
            this.icons = icons;
        }

        public HyhRecommendsBean getHyhRecommends() {
            return hyhRecommends;
        }

        public void setHyhRecommends(HyhRecommendsBean hyhRecommends) {
            this.hyhRecommends = hyhRecommends;
        }

        public LimitBean getLimit() {
            return limit;
        }

        public void setLimit(LimitBean limit) {
            this.limit = limit;
        }

        public ShopBean getShop() {
            return shop;
        }

        public void setShop(ShopBean shop) {
            this.shop = shop;
        }

        public List<EnjoyBean> getEnjoy() {
            return enjoy;
        }

        public void setEnjoy(List<EnjoyBean> enjoy) {
            this.enjoy = enjoy;
        }

        /** A banner image with its link. */
        public static class BannersBean {
            /**
             * Each string is kept as the JSON sends it; a JSON number under one of these keys is
             * stored as its text.
             */
            private String imageUrl;
            private String linkUrl;
            private String name;

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public void setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * A menu icon: content is its link (web page, "invite" or an app link for Common.Link).
         */
        public static class IconsBean {
            /**
             * Passed on as received; nothing here checks that it is a link or of any particular
             * form.
             */
            private String content;
            private String name;
            private String iconUrl;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }
        }

        /**
         * Wraps the products array one level down, so the JSON must send an object holding
         * products; a bare array under hyhRecommends fails the parse.
         */
        public static class HyhRecommendsBean {
            private List<ProductsBean> products;

            public List<ProductsBean> getProducts() {
                return products;
            }

            public void setProducts(List<ProductsBean> products) {
                this.products = products;
            }

            /**
             * Keys an element carries that this class does not declare are dropped without error.
             */
            public static class ProductsBean {
                private String coverUrl;
                private String name;
                /**
                 * Kept as text, unlike the double price of LimitProductBean and ItemsBean, so it
                 * shows as received but must be parsed before any arithmetic.
                 */
                private String price;
                private String detailUrl;

                public String getCoverUrl() {
                    return coverUrl;
                }

                public void setCoverUrl(String coverUrl) {
                    this.coverUrl = coverUrl;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                public String getDetailUrl() {
                    return detailUrl;
                }

                public void setDetailUrl(String detailUrl) {
                    this.detailUrl = detailUrl;
                }
            }
        }

        /** The limited-time offer strip. */
        public static class LimitBean {
            /**
             * Another object-wrapped array, read the same way as HyhRecommendsBean.
             */
            private List<LimitProductBean> limitProduct;

            public List<LimitProductBean> getLimitProduct() {
                return limitProduct;
            }

            public void setLimitProduct(List<LimitProductBean> limitProduct) {
                this.limitProduct = limitProduct;
            }

            /**
             * Missing keys keep their defaults, so an element sending only a name parses with id
             * 0, price 0.0, quantity 0 and null lists.
             */
            public static class LimitProductBean {
                private int id;
                private String name;
                /**
                 * Read as an int: a fractional value such as 1.5 makes Gson reject the whole
                 * response, whereas ItemsBean.maxWeight is a double and keeps 1.5.
                 */
                private int maxWeight;
                /**
                 * A String beside the double price, so the two may differ in format; nothing here
                 * relates one to the other.
                 */
                private String priceMax;
                private double price;
                /**
                 * nameUnit and unit are separate texts; nothing here derives one from the other.
                 */
                private String nameUnit;
                /**
                 * 0 when the key is missing, indistinguishable here from a real zero.
                 */
                private int quantity;
                private String daySoldOutTitle;
                private String coverUrl;
                private String tagFloatImgUrl;
                /**
                 * Holds this class's own PsBean, whereas ItemsBean.ps holds ProcessingLabelBean
                 * from the product package, so the two lists are different Java types under the
                 * same key.
                 */
                private List<PsBean> ps;
                private String unit;
                /**
                 * This PropertiesBean is the one nested in LimitProductBean, a distinct type from
                 * ItemsBean.PropertiesBean despite the same name and field.
                 */
                private PropertiesBean properties;
                /**
                 * Read as an array of objects with id and name; ItemsBean reads the same key as a
                 * single String, so the two shapes are not interchangeable.
                 */
                private List<MachingTagsBean> machiningTags;
                /**
                 * A Boolean wrapper, so it is null when the key is missing or null, and unboxing
                 * it, for example in an if, then throws NullPointerException. A JSON 1 or 0 here
                 * fails the parse, and ItemsBean reads this key as an int instead.
                 */
                private Boolean isStepByMaxWeight;
                /**
                 * Plain text; nothing here checks that it names one of the entries in
                 * machiningTags.
                 */
                private String defaultMachiningTag;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getMaxWeight() {
                    return maxWeight;
                }

                public void setMaxWeight(int maxWeight) {
                    this.maxWeight = maxWeight;
                }

                public String getPriceMax() {
                    return priceMax;
                }

                public void setPriceMax(String priceMax) {
                    this.priceMax = priceMax;
                }

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public String getNameUnit() {
                    return nameUnit;
                }

                public void setNameUnit(String nameUnit) {
                    this.nameUnit = nameUnit;
                }

                public int getQuantity() {
                    return quantity;
                }

                public void setQuantity(int quantity) {
                    this.quantity = quantity;
                }

                public String getDaySoldOutTitle() {
                    return daySoldOutTitle;
                }

                public void setDaySoldOutTitle(String daySoldOutTitle) {
                    this.daySoldOutTitle = daySoldOutTitle;
                }

                public String getCoverUrl() {
                    return coverUrl;
                }

                public void setCoverUrl(String coverUrl) {
                    this.coverUrl = coverUrl;
                }

                public String getTagFloatImgUrl() {
                    return tagFloatImgUrl;
                }

                public void setTagFloatImgUrl(String tagFloatImgUrl) {
                    this.tagFloatImgUrl = tagFloatImgUrl;
                }

                public List<PsBean> getPs() {
                    return ps;
                }

                public void setPs(List<PsBean> ps) {
                    this.ps = ps;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                public PropertiesBean getProperties() {
                    return properties;
                }

                public void setProperties(PropertiesBean properties) {
                    this.properties = properties;
                }

                public List<MachingTagsBean> getMachiningTags() {
                    return machiningTags;
                }

                public void setMachiningTags(List<MachingTagsBean> machiningTags) {
                    this.machiningTags = machiningTags;
                }

                public Boolean getIsStepByMaxWeight() {
                    return isStepByMaxWeight;
                }

                public void setIsStepByMaxWeight(Boolean isStepByMaxWeight) {
                    this.isStepByMaxWeight = isStepByMaxWeight;
                }

                public String getDefaultMachiningTag() {
                    return defaultMachiningTag;
                }

                public void setDefaultMachiningTag(String defaultMachiningTag) {
                    this.defaultMachiningTag = defaultMachiningTag;
                }

                /**
                 * Element type of machiningTags; the class name plays no part in parsing, since
                 * Gson matches keys to field names only.
                 */
                public static class MachingTagsBean {
                    private int id;
                    private String name;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }
                }

                /**
                 * A processing service; same JSON as ProcessingLabelBean (MyAdapter converts one to the other).
                 */
                public static class PsBean {
                    private int id;
                    private String name;
                    /**
                     * Text, like ProductsBean.price; parse it before adding it to a product price.
                     */
                    private String price;
                    private String unit;
                    /**
                     * The underscore is part of the JSON key Gson matches; the getter is
                     * isIs_default, and a missing key reads as false.
                     */
                    private boolean is_default;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getPrice() {
                        return price;
                    }

                    public void setPrice(String price) {
                        this.price = price;
                    }

                    public String getUnit() {
                        return unit;
                    }

                    public void setUnit(String unit) {
                        this.unit = unit;
                    }

                    public boolean isIs_default() {
                        return is_default;
                    }

                    public void setIs_default(boolean is_default) {
                        this.is_default = is_default;
                    }
                }

                /**
                 * Wraps the single specification text; a properties key sent as a plain string
                 * rather than an object fails the parse.
                 */
                public static class PropertiesBean {
                    private String specification;

                    public String getSpecification() {
                        return specification;
                    }

                    public void setSpecification(String specification) {
                        this.specification = specification;
                    }
                }
            }
        }

        /**
         * The product and recipe cards of the home page (type 1 = product, otherwise a recipe).
         */
        public static class ShopBean {
            /**
             * Each element is one ItemsBean whatever its type, so fields the response omits for
             * that entry stay at their defaults.
             */
            private List<ItemsBean> items;

            public List<ItemsBean> getItems() {
                return items;
            }

            public void setItems(List<ItemsBean> items) {
                this.items = items;
            }

            public static class ItemsBean {
                private int id;
                /**
                 * Read as an int: a fractional value fails the parse, and a missing key reads as
                 * 0, which nothing here separates from a real 0.
                 */
                private int type;
                private String name;
                private String summary;
                /**
                 * The numeric prices sit beside the text forms displayPrice and
                 * displayOriginalPrice; nothing here keeps the two forms in step, so they agree
                 * only as far as the response does.
                 */
                private double originalPrice;
                private double price;
                /**
                 * The annotation's value equals the field name, so its effect is the alternate:
                 * Gson also accepts the key receiveTimeStr on input, but always writes
                 * ReceiveTimeStr on output.
                 */
                @SerializedName(value = "ReceiveTimeStr", alternate = {"receiveTimeStr"}) private String ReceiveTimeStr;
                /**
                 * A double here, where LimitProductBean has an int for the same key.
                 */
                private double maxWeight;
                private String priceMax;
                /**
                 * Gson matches this exact spelling to the key, so renaming the field stops it from
                 * being filled.
                 */
                private String displaPriceMax;
                private String originalPriceMax;
                private String displayPrice;
                private String displayOriginalPrice;
                private String unit;
                private String coverUrl;
                private String tagFloatImgUrl;
                /**
                 * Held as a long, so a value such as 3000000000, above the int limit of
                 * 2147483647, still parses. As with ReceiveTimeStr, the annotation adds jdSkuId as
                 * an accepted input key.
                 */
                @SerializedName(value = "JdSkuId", alternate = {"jdSkuId"}) private long JdSkuId;
                /**
                 * Gson fills each element by the fields of ProcessingLabelBean.
                 */
                private List<ProcessingLabelBean> ps;
                /**
                 * An int, 0 when missing; a fractional value fails the parse.
                 */
                private int quantity;
                /**
                 * A String: a JSON string or null is accepted, but an array, which
                 * LimitProductBean expects for this key, fails the parse.
                 */
                private String machiningTags;
                /**
                 * An int: JSON 0 or 1 parses while true or false fails, the reverse of
                 * LimitProductBean's Boolean; a missing key reads as 0.
                 */
                private int isStepByMaxWeight;
                private String defaultMachiningTag;
                /**
                 * This is ItemsBean.PropertiesBean, not LimitProductBean.PropertiesBean, so values
                 * cannot be assigned across the two without copying specification.
                 */
                private PropertiesBean properties;
                private String url;
                /**
                 * Null when the entry carries no shopRecipe object, so test it before reading
                 * recipe fields.
                 */
                private ShopRecipeBean shopRecipe;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getSummary() {
                    return summary;
                }

                public void setSummary(String summary) {
                    this.summary = summary;
                }

                public double getOriginalPrice() {
                    return originalPrice;
                }

                public void setOriginalPrice(double originalPrice) {
                    this.originalPrice = originalPrice;
                }

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public String getReceiveTimeStr() {
                    return ReceiveTimeStr;
                }

                public void setReceiveTimeStr(String ReceiveTimeStr) {
                    this.ReceiveTimeStr = ReceiveTimeStr;
                }

                public double getMaxWeight() {
                    return maxWeight;
                }

                public void setMaxWeight(double maxWeight) {
                    this.maxWeight = maxWeight;
                }

                public String getPriceMax() {
                    return priceMax;
                }

                public void setPriceMax(String priceMax) {
                    this.priceMax = priceMax;
                }

                public String getDisplaPriceMax() {
                    return displaPriceMax;
                }

                public void setDisplaPriceMax(String displaPriceMax) {
                    this.displaPriceMax = displaPriceMax;
                }

                public String getOriginalPriceMax() {
                    return originalPriceMax;
                }

                public void setOriginalPriceMax(String originalPriceMax) {
                    this.originalPriceMax = originalPriceMax;
                }

                public String getDisplayPrice() {
                    return displayPrice;
                }

                public void setDisplayPrice(String displayPrice) {
                    this.displayPrice = displayPrice;
                }

                public String getDisplayOriginalPrice() {
                    return displayOriginalPrice;
                }

                public void setDisplayOriginalPrice(String displayOriginalPrice) {
                    this.displayOriginalPrice = displayOriginalPrice;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                public String getCoverUrl() {
                    return coverUrl;
                }

                public void setCoverUrl(String coverUrl) {
                    this.coverUrl = coverUrl;
                }

                public String getTagFloatImgUrl() {
                    return tagFloatImgUrl;
                }

                public void setTagFloatImgUrl(String tagFloatImgUrl) {
                    this.tagFloatImgUrl = tagFloatImgUrl;
                }

                public long getJdSkuId() {
                    return JdSkuId;
                }

                public void setJdSkuId(long JdSkuId) {
                    this.JdSkuId = JdSkuId;
                }

                public List<ProcessingLabelBean> getPs() {
                    return ps;
                }

                public void setPs(List<ProcessingLabelBean> ps) {
                    this.ps = ps;
                }

                public int getQuantity() {
                    return quantity;
                }

                public void setQuantity(int quantity) {
                    this.quantity = quantity;
                }

                public String getMachiningTags() {
                    return machiningTags;
                }

                public void setMachiningTags(String machiningTags) {
                    this.machiningTags = machiningTags;
                }

                public int getIsStepByMaxWeight() {
                    return isStepByMaxWeight;
                }

                public void setIsStepByMaxWeight(int isStepByMaxWeight) {
                    this.isStepByMaxWeight = isStepByMaxWeight;
                }

                public String getDefaultMachiningTag() {
                    return defaultMachiningTag;
                }

                public void setDefaultMachiningTag(String defaultMachiningTag) {
                    this.defaultMachiningTag = defaultMachiningTag;
                }

                public PropertiesBean getProperties() {
                    return properties;
                }

                public void setProperties(PropertiesBean properties) {
                    this.properties = properties;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public ShopRecipeBean getShopRecipe() {
                    return shopRecipe;
                }

                public void setShopRecipe(ShopRecipeBean shopRecipe) {
                    this.shopRecipe = shopRecipe;
                }

                public static class PropertiesBean {
                    private String specification;

                    public String getSpecification() {
                        return specification;
                    }

                    public void setSpecification(String specification) {
                        this.specification = specification;
                    }
                }

                /**
                 * Its JSON object sits under the item's shopRecipe key.
                 */
                public static class ShopRecipeBean {
                    private int id;
                    /**
                     * Named coverImgUrl here while the item itself uses coverUrl, so the two keys
                     * differ in the JSON.
                     */
                    private String coverImgUrl;
                    private String title;
                    private String recipeCateName;
                    private int likeCount;
                    /**
                     * An int, not a boolean: a JSON true or false fails the parse, and an absent
                     * key reads as 0, as with likeCount.
                     */
                    private int isLike;
                    private String recipeUrl;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getCoverImgUrl() {
                        return coverImgUrl;
                    }

                    public void setCoverImgUrl(String coverImgUrl) {
                        this.coverImgUrl = coverImgUrl;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public void setTitle(String title) {
                        this.title = title;
                    }

                    public String getRecipeCateName() {
                        return recipeCateName;
                    }

                    public void setRecipeCateName(String recipeCateName) {
                        this.recipeCateName = recipeCateName;
                    }

                    public int getLikeCount() {
                        return likeCount;
                    }

                    public void setLikeCount(int likeCount) {
                        this.likeCount = likeCount;
                    }

                    public int getIsLike() {
                        return isLike;
                    }

                    public void setIsLike(int isLike) {
                        this.isLike = isLike;
                    }

                    public String getRecipeUrl() {
                        return recipeUrl;
                    }

                    public void setRecipeUrl(String recipeUrl) {
                        this.recipeUrl = recipeUrl;
                    }
                }
            }
        }

        /**
         * Declares no fields, so Gson skips every key inside each element; the enjoy list only
         * tells how many elements arrived, or is null when the key is absent.
         */
        public static class EnjoyBean {
        }
    }
}
