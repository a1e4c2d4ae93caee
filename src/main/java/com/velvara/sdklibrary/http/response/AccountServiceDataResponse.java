/*
 * A BaseResponse whose data object holds one text field, contact. The data object stays null until
 * setData is called.
 */
package com.velvara.sdklibrary.http.response;

public class AccountServiceDataResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String contact;

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }
    }
}
