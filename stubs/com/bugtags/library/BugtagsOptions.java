// Stands in for the Bugtags SDK's options; the stand-in collects nothing, so they are not kept.
package com.bugtags.library;

public class BugtagsOptions {

	public static class Builder {

		public Builder trackingLocation(boolean on) {
			return this;
		}

		public Builder trackingCrashLog(boolean on) {
			return this;
		}

		public Builder trackingConsoleLog(boolean on) {
			return this;
		}

		public Builder trackingUserSteps(boolean on) {
			return this;
		}

		public Builder crashWithScreenshot(boolean on) {
			return this;
		}

		public BugtagsOptions build() {
			return new BugtagsOptions();
		}
	}
}
