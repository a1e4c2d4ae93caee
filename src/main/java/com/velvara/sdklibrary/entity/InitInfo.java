/*
 * A BaseResponse that adds a game id and an H5 game url, both text. GameExample prints getGame_id
 * from onInit and allows for a null InitInfo.
 */
package com.velvara.sdklibrary.entity;

import com.velvara.sdklibrary.http.response.BaseResponse;

public class InitInfo extends BaseResponse {
    private String game_id;
    private String h5_game_url;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getH5_game_url() {
        return h5_game_url;
    }

    public void setH5_game_url(String h5_game_url) {
        this.h5_game_url = h5_game_url;
    }
}
