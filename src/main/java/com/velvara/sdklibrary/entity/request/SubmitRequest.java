package com.velvara.sdklibrary.entity.request;

import com.velvara.sdklibrary.entity.role.SubmitRoleData;

/**
 * The role data that sendLog posts; it has the same fields as SubmitRoleData.
 */
public class SubmitRequest extends SubmitRoleData {
}
