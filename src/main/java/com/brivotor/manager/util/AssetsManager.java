package com.brivotor.manager.util;

import com.alibaba.fastjson.JSON;
import com.brivotor.manager.App;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;

import java.io.InputStream;

/**
 * Field layouts of the old detail and edit screens, read from src/main/assets. Each call parses
 * anew, so callers may change their copy.
 */
public class AssetsManager {

    private static class AssetsManagerHolder {
        private static final AssetsManager INSTANCE = new AssetsManager();
    }

    public static final AssetsManager getInstance() {
        return AssetsManagerHolder.INSTANCE;
    }

    public OpportunityDetailFieldsBean parseCompanyDetailFieldsAssets() {
        return parse("company_detail_fields.json");
    }

    public OpportunityDetailFieldsBean parseCompanyEditFieldsAssets() {
        return parse("company_edit_fields.json");
    }

    public OpportunityDetailFieldsBean parseContactDetailFieldsAssets() {
        return parse("contact_detail_fields.json");
    }

    public OpportunityDetailFieldsBean parseContactEditFieldsAssets() {
        return parse("contact_edit_fields.json");
    }

    private OpportunityDetailFieldsBean parse(String fileName) {
        try (InputStream in = App.getInstance().getAssets().open(fileName)) {
            return JSON.parseObject(in, OpportunityDetailFieldsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
