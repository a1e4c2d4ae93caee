/*
 * A BaseResponse whose data is a list of articles, each holding a text title and content.
 */
package com.velvara.sdklibrary.http.response;

import java.util.List;

public class AccountNotifyListResponse extends BaseResponse {
    /**
     * Stays null until setData is called; no empty list is made here.
     */
    private List<Article> data;

    public List<Article> getData() {
        return data;
    }

    public void setData(List<Article> data) {
        this.data = data;
    }

    /**
     * Static nested, so an Article is built without an enclosing response instance.
     */
    public static class Article {
        private String title;
        private String content;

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
    }
}
