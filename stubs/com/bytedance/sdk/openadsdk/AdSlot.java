// Stand-in for the ad SDK (not served by a registry): an ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    // The size a banner renders at, in dp. The blank ads use nothing else of the request.
    final float expressViewWidth;
    final float expressViewHeight;

    private AdSlot(Builder builder) {
        expressViewWidth = builder.expressViewWidth;
        expressViewHeight = builder.expressViewHeight;
    }

    public static class Builder {
        private float expressViewWidth;
        private float expressViewHeight;

        /**
         * These setters ignore their arguments, whereas the SDK's builder records them in the ad
         * request.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressViewWidth = width;
            expressViewHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
