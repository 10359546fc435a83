package com.welsanex.candylepu;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/** Set-up of the host (Robolectric on SDK 35), not of the app. */
public class HostSetup {

	/** LocalActivityManager fails in SdkSandboxActivityAuthority unless this host flag is off. */
	public static void allowLocalActivityManager() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}
}
