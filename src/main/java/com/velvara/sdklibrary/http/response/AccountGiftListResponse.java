/*
 * A BaseResponse whose data is a list of gifts, each holding a text id and name.
 * AccountReceivedGiftListResponse reuses the same shape.
 */
package com.velvara.sdklibrary.http.response;

import java.util.List;

public class AccountGiftListResponse extends BaseResponse {
    /**
     * Stays null until setData is called; no empty list is made here.
     */
    private List<Gift> data;

    public List<Gift> getData() {
        return data;
    }

    public void setData(List<Gift> data) {
        this.data = data;
    }

    public static class Gift {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
