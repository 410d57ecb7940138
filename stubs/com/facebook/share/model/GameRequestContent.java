/*
 * Unlike the SDK class, which copies the builder's fields, this keeps the Builder itself.
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's game request content (not rebuilt here).
 */
public final class GameRequestContent {
	public enum Filters { APP_USERS, APP_NON_USERS }

	private final Builder builder;

	private GameRequestContent(Builder builder) {
		this.builder = builder;
	}

	@Override
	public String toString() {
		return "message=" + builder.message + ", filters=" + builder.filters;
	}

	public static final class Builder {
		private String message;
		private Filters filters;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setFilters(Filters filters) {
			this.filters = filters;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
