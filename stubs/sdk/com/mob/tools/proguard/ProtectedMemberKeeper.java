// Stand-in for MobTech's com.mob.tools.proguard.ProtectedMemberKeeper (not served by Maven Central): a marker interface.
package com.mob.tools.proguard;

public interface ProtectedMemberKeeper {
}
