/*
 * Keeps the Builder itself, not copies of its fields as the SDK class does, so later setter calls
 * still change toString.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link content (not rebuilt here).
 */
public final class ShareLinkContent {
	private final Builder builder;

	private ShareLinkContent(Builder builder) {
		this.builder = builder;
	}

	@Override
	public String toString() {
		return "link=" + builder.contentUrl + ", title=" + builder.contentTitle
				+ ", description=" + builder.contentDescription + ", image=" + builder.imageUrl;
	}

	public static final class Builder {
		private Uri contentUrl;
		private String contentTitle;
		private String contentDescription;
		private Uri imageUrl;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
