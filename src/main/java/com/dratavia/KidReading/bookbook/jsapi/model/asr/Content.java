/*
 * Groups recognition results from four engines into separate lists, which Gson maps to the keys
 * xunfeiASR, drataviaASR, wechatASE and hivoiceASE. Any list may be null, but only getHivoicePhone
 * substitutes an empty list. RecordResult.toString relies on that difference: its hivoiceASE key
 * is always written, while the other keys vanish when their list is null.
 */
package com.dratavia.KidReading.bookbook.jsapi.model.asr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Content {

    @SerializedName("xunfeiASR")
    @Expose
    private List<Xunfei> xunfei = null;
    @SerializedName("drataviaASR")
    @Expose
    private List<Dratavia> dratavia = null;
    @SerializedName("wechatASE")
    @Expose
    private List<Wechat> wechat = null;
    @SerializedName("hivoiceASE")
    @Expose
    private List<HivoicePhone> hivoicePhone = null;

    public Content(List<Xunfei> xunfei, List<Dratavia> dratavia, List<Wechat> wechat, List<HivoicePhone> hivoicePhone) {
        this.xunfei = xunfei;
        this.dratavia = dratavia;
        this.wechat = wechat;
        this.hivoicePhone = hivoicePhone;
    }

    public List<HivoicePhone> getHivoicePhone() {
        // The empty list is a new list that the field does not reference, so adding to it leaves
        // this object's hivoicePhone still null.
        return hivoicePhone == null ? new ArrayList<>() : hivoicePhone;
    }

    public List<Dratavia> getDratavia() {
        return dratavia;
    }

    public List<Wechat> getWechat() {
        return wechat;
    }

    public List<Xunfei> getXunfei() {
        return xunfei;
    }

    public void setDratavia(List<Dratavia> dratavia) {
        this.dratavia = dratavia;
    }

    public void setWechat(List<Wechat> wechat) {
        this.wechat = wechat;
    }

    public void setXunfei(List<Xunfei> xunfei) {
        this.xunfei = xunfei;
    }

}
