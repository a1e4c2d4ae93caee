package com.velvara.sdklibrary.util;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SignUtil {

    /**
     * The pairs sorted by name and joined as k=v&k=v: the text a request's sign is made from.
     */
    public static String sort(List<NameValuePair> pairs) {
        List<NameValuePair> sorted = new ArrayList<>(pairs);
        Collections.sort(sorted, Comparator.comparing(NameValuePair::getName));
        StringBuilder builder = new StringBuilder();
        for (NameValuePair pair : sorted) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(pair.getName()).append("=").append(pair.getValue());
        }
        return builder.toString();
    }
}
