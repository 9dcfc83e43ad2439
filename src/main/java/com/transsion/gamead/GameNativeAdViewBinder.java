/*
 * Immutable description of a native ad layout, made through the nested Builder. It holds the
 * layout view, resource ids for the title, icon, call-to-action and description views, and an
 * array of ids for assets an ad may lack. Any id never set on the builder stays 0.
 */
package com.transsion.gamead;

import android.view.View;

/** Names the layout of a native ad and the ids of its asset views in it (0 for an asset the layout lacks). */
public class GameNativeAdViewBinder {

    public final View layout;
    public final int titleId;
    public final int iconId;
    public final int callToActionId;
    public final int descriptionId;
    /** Assets the ad may not have: media, sponsored, rating, likes, price, store, downloads. */
    public final int[] optionalIds;

    /**
     * Package-private: outside this package, binders come only from Builder.build().
     */
    GameNativeAdViewBinder(Builder builder) {
        layout = builder.layout;
        titleId = builder.titleId;
        iconId = builder.iconId;
        callToActionId = builder.callToActionId;
        descriptionId = builder.descriptionId;
        // The order of this array is fixed as media, sponsored, rating, likes, price, store,
        // downloads; readers must index it in exactly this order.
        optionalIds = new int[]{builder.mediaId, builder.sponsoredId, builder.ratingId, builder.likesId,
                builder.priceId, builder.storeId, builder.downloadsId};
    }

    public static class Builder {
        private final View layout;
        private int titleId;
        private int iconId;
        private int callToActionId;
        private int descriptionId;
        private int mediaId;
        private int sponsoredId;
        private int ratingId;
        private int likesId;
        private int priceId;
        private int storeId;
        private int downloadsId;

        /**
         * The layout is the only required value. Every id setter returns the builder for chaining,
         * and setting an id twice keeps the last value.
         */
        public Builder(View layout) {
            this.layout = layout;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder iconId(int id) {
            iconId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder descriptionId(int id) {
            descriptionId = id;
            return this;
        }

        public Builder mediaId(int id) {
            mediaId = id;
            return this;
        }

        public Builder sponsoredId(int id) {
            sponsoredId = id;
            return this;
        }

        public Builder ratingId(int id) {
            ratingId = id;
            return this;
        }

        public Builder likesId(int id) {
            likesId = id;
            return this;
        }

        public Builder priceId(int id) {
            priceId = id;
            return this;
        }

        public Builder storeId(int id) {
            storeId = id;
            return this;
        }

        public Builder downloadsId(int id) {
            downloadsId = id;
            return this;
        }

        /**
         * Copies the current values into a fresh binder and array, so later builder changes don't
         * affect a binder already built.
         */
        public GameNativeAdViewBinder build() {
            return new GameNativeAdViewBinder(this);
        }
    }
}
