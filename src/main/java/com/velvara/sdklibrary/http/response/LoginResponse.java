package com.velvara.sdklibrary.http.response;

import com.velvara.sdklibrary.entity.userData.UserData;

/**
 * The answer of login, autoLogin, register and mobileLogin: its data is the user now logged in.
 */
public class LoginResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends UserData {
        private String code;
        private String socket_ip;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /** "host:port" of the socket the client keeps open. */
        public String getSocket_ip() {
            return socket_ip;
        }

        public void setSocket_ip(String socket_ip) {
            this.socket_ip = socket_ip;
        }
    }
}
