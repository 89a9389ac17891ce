// Stand-in for the vivo union SDK (com.vivo.unionsdk.open, not served by a registry): pay request built by its Builder.
package com.vivo.unionsdk.open;

/**
 * Keeps the Builder as given: build() checks no field and copies nothing, and the private field
 * has no getter, so no value can be read back.
 */
public class VivoPayInfo {
    private final Builder builder;

    private VivoPayInfo(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        String appId;
        String cpOrderNo;
        String extInfo;
        String notifyUrl;
        String productPrice;
        String productDes;
        String productName;
        String vivoSignature;
        String extUid;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            this.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setProductPrice(String productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        public Builder setProductDes(String productDes) {
            this.productDes = productDes;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            this.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            this.extUid = extUid;
            return this;
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(this);
        }
    }
}
