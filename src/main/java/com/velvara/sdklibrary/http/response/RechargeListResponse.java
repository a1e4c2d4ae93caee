/*
 * A BaseResponse whose data is a list of orders. Each order pairs the game's order number and
 * total fee with its own state text.
 */
package com.velvara.sdklibrary.http.response;

import java.util.List;

public class RechargeListResponse extends BaseResponse {
    private List<Order> data;

    public List<Order> getData() {
        return data;
    }

    public void setData(List<Order> data) {
        this.data = data;
    }

    public static class Order {
        private String cp_order_num;
        /**
         * Text, like PayInfo's total_fee, with no numeric check here.
         */
        private String total_fee;
        /**
         * This order's own state, separate from the state BaseResponse holds for the whole answer.
         */
        private String state;

        public String getCp_order_num() {
            return cp_order_num;
        }

        public void setCp_order_num(String cp_order_num) {
            this.cp_order_num = cp_order_num;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public void setTotal_fee(String total_fee) {
            this.total_fee = total_fee;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
