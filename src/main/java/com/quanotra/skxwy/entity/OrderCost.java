/*
 * Carries the payment details for a fee order: the order id, the amount due, a note, a QR code
 * address, a fallback web address and an optional mini-program share block. Both this class and
 * the nested MiniProgram implement Serializable so that the whole object graph can go into an
 * Intent. Any field added to either must be serializable too, or writing it fails with
 * NotSerializableException. Neither class declares serialVersionUID, so Java computes the default
 * one from the class shape.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 提交收费订单后返回的支付信息，也用于已生成订单的再次支付。经 Intent 传递，故可序列化。
 */
public class OrderCost implements Serializable {
    /**
     * Identifies the order so it can be paid again later without creating a new one.
     */
    private String orderId;    //订单ID
    /** 应付金额，须可解析为数字。 */
    private String feePriceAmount;
    private String remark;    //说明（二维码下方的文字）
    /**
     * An address string only; fetching and showing the image is left to the caller.
     */
    private String qrCodeUrl;    //收款二维码地址
    private String schemeUrl;    //低版本微信打开的网页地址
    /**
     * Stays null unless set, so callers must check it before reading the nested fields.
     */
    private MiniProgram miniProgram;    //分享到微信的小程序信息

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFeePriceAmount() {
        return feePriceAmount;
    }

    public void setFeePriceAmount(String feePriceAmount) {
        this.feePriceAmount = feePriceAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    public MiniProgram getMiniProgram() {
        return miniProgram;
    }

    public void setMiniProgram(MiniProgram miniProgram) {
        this.miniProgram = miniProgram;
    }

    /**
     * 分享订单时使用的微信小程序参数
     */
    public static class MiniProgram implements Serializable {
        /**
         * Together with path, this says which mini program and page the shared card opens.
         */
        private String userName;    //小程序原始id
        private String path;    //小程序页面路径
        private String title;    //消息标题
        private String description;    //消息描述
        /**
         * An image address, not image bytes; turning it into a thumbnail is the caller's job.
         */
        private String image;    //封面图片地址
        /** 小程序版本：release 正式版，develop 开发版，trial 体验版。 */
        private String miniprogramType;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getMiniprogramType() {
            return miniprogramType;
        }

        public void setMiniprogramType(String miniprogramType) {
            this.miniprogramType = miniprogramType;
        }
    }
}
