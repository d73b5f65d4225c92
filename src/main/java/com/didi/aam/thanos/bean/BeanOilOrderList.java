/*
 * Response bean for getOilOrderList, filled by FastJsonReader, which matches JSON keys to these
 * public fields. The data nests as data → orders → items, and each item holds car, goods, biz,
 * coupon and question-option objects. Boxed Integer, Long and Float fields stay null when their
 * key is missing, while primitive ints such as pageNum fall back to 0, so readers must check the
 * boxed fields for null before unboxing.
 */
package com.didi.aam.thanos.bean;

import java.util.List;

public class BeanOilOrderList extends BaseBean {

    /**
     * This stays null when the response has no data key.
     */
    public OilOrderData data;

    public static class OilOrderData {
        public String storeId;

        public String latestOrderId;

        public OilOrderList orders;
    }

    public static class OilOrderList {
        /**
         * These paging counters are primitive ints, so an absent key reads as 0, the same as a
         * real zero.
         */
        public int pageNum;

        public int pageSize;

        public int pageTotal;

        public int total;

        /**
         * This stays null, not an empty list, when the key is missing.
         */
        public List<OilOrderItem> items;
    }

    public static class OilOrderItem {
        public String popId;

        public String id;

        /**
         * Long values keep large timestamps without overflow, but auto-unboxing a null here
         * throws.
         */
        public Long orderTime;

        public Long payTime;

        public CarVO carData;

        public GoodsVO goods;

        public BizVO bizData;

        public Integer orderChannel;

        public Integer totalPrice;

        public CouponVO couponData;

        public String classNumber;

        public Integer orderSource;

        public Integer realPrice;

        public String orderStatusText;

        public Integer subStatus;

        public String barCodeUrl;

        public Integer salePrice;

        public Integer status;

        public String storeId;

        public String payChannelUrl;

        public String payTypeText;

        public Integer freshUser;

        /**
         * Each option carries a name, an id and a url.
         */
        public List<QuestionTypeVO> questionTypeOptions;

        public String cellPhone;

        public static class QuestionTypeVO {
            public String url;

            public String id;

            public String name;
        }

        public static class CouponVO {
            public Integer supply;

            public Integer amount;
        }


        public static class BizVO {
            /**
             * This is a Float, so a fractional quantity is kept, and it stays null when the key is
             * missing.
             */
            public Float oilQuantity;

            public Integer discount;

            public String promotionName;

            public String promotionContent;

            public String storeType;

            public String storeName;
        }

        public static class GoodsVO {
            public String goodsName;

            public String oilgunNum;

            public String goodsId;
        }

        public static class CarVO {
            public String avatarImgUrl;

            public String carCode;

            public String realname;
        }
    }

}
