/*
 * Robolectric shadows with no methods for the tab and activity group framework classes, so each
 * class keeps its own behaviour. Building an activity group first switches off the sandbox SDK
 * context flag, and the tab activity shadow inherits that step.
 */
package com.vallavex.qiye;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** Empty shadows so that the framework's own TabHost / ActivityGroup code runs under Robolectric. */
public final class LegacyTabs {
    @Implements(TabHost.class) public static class RealTabHost extends ShadowViewGroup {}
    @Implements(TabHost.TabSpec.class) public static class RealTabSpec {}
    @Implements(ActivityGroup.class) public static class RealActivityGroup extends ShadowActivity {
        public RealActivityGroup() { sdkSandboxFlagOff(); }
    }
    @Implements(TabActivity.class) public static class RealTabActivity extends RealActivityGroup {}

    static void sdkSandboxFlagOff() {
        // Returns early if a fake is already installed, so repeated activity construction does not
        // wrap the flags again. Otherwise the fake wraps the current flags and only the sandbox
        // flag is forced off.
        FeatureFlags current = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        if (current instanceof FakeFeatureFlagsImpl) return;
        FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(current);
        fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
    }
}
