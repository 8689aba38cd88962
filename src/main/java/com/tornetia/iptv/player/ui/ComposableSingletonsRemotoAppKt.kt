package com.tornetia.iptv.player.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds one shared wrapper per composable block, so every call site reuses the same instance
 * instead of building a new lambda each time. The casts are unchecked because generic arguments
 * are erased at runtime. A receiver type that does not match the wrapped block is not caught here.
 */
@Suppress("UNCHECKED_CAST")
public object `ComposableSingletons$RemotoAppKt` {


    /**
     * Each entry passes an integer key, tracked = false, and the block. The key identifies the
     * group in the composition, so keep every key distinct within this object. Changing a key
     * makes the runtime treat the content as a different group and discard its remembered state.
     * Passing false skips invalidation tracking for the wrapper. The wrapped blocks are top-level
     * values, so they hold no captured state to track. Function3 entries take a RowScope receiver,
     * then the Composer and the changed-flags Int.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -729814851, false, RemotoAppLambda1
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        538373654, false, RemotoAppLambda12
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        610092260, false, RemotoAppLambda23
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        828675898, false, RemotoAppLambda34
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        2066861349, false, RemotoAppLambda45
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1197932490, false, RemotoAppLambda52
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1725694831, false, RemotoAppLambda53
    ) as Function2<Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -325558143, false, RemotoAppLambda54
    ) as Function2<Composer, Int, Unit>

    internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1761093970, false, RemotoAppLambda55
    ) as Function2<Composer, Int, Unit>

    internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -716307319, false, RemotoAppLambda2
    ) as Function2<Composer, Int, Unit>

    internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(
        241660490, false, RemotoAppLambda3
    ) as Function2<Composer, Int, Unit>

    internal val lambda_12: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        2035079267, false, RemotoAppLambda4
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_13: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1915381226, false, RemotoAppLambda5
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -779961690, false, RemotoAppLambda6
    ) as Function2<Composer, Int, Unit>

    internal val lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2117942155, false, RemotoAppLambda7
    ) as Function2<Composer, Int, Unit>

    internal val lambda_16: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1153363724, false, RemotoAppLambda8
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1029974206, false, RemotoAppLambda9
    ) as Function2<Composer, Int, Unit>

    internal val lambda_18: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        326424610, false, RemotoAppLambda10
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_19: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1652410506, false, RemotoAppLambda11
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_20: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1262189066, false, RemotoAppLambda13
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_21: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -174072100, false, RemotoAppLambda14
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        480446803, false, RemotoAppLambda15
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_23: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1340936192, false, RemotoAppLambda16
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_24: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1736851623, false, RemotoAppLambda17
    ) as Function2<Composer, Int, Unit>

    internal val lambda_25: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -2017852402, false, RemotoAppLambda18
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_26: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        521416509, false, RemotoAppLambda19
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_27: Function2<Composer, Int, Unit> = composableLambdaInstance(
        883690433, false, RemotoAppLambda20
    ) as Function2<Composer, Int, Unit>

    internal val lambda_28: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -492365888, false, RemotoAppLambda21
    ) as Function2<Composer, Int, Unit>

    internal val lambda_29: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1875063824, false, RemotoAppLambda22
    ) as Function2<Composer, Int, Unit>

    internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1437241683, false, RemotoAppLambda24
    ) as Function2<Composer, Int, Unit>

    /**
     * LazyItemScope entries must be invoked with a lazy item scope as the receiver. The cast does
     * not check this, so keep each field's declared receiver identical to the receiver of the
     * block it wraps.
     */
    internal val lambda_31: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-1735836120, false, RemotoAppLambda25) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_32: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-1485734841, false, RemotoAppLambda26) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_33: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1724936867, false, RemotoAppLambda27) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_34: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1094976809, false, RemotoAppLambda28) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_35: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(229209967, false, RemotoAppLambda29) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_36: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(217179866, false, RemotoAppLambda30) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_37: Function2<Composer, Int, Unit> =
        composableLambdaInstance(923809530, false, RemotoAppLambda31) as Function2<Composer, Int, Unit>

    internal val lambda_38: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(527760373, false, RemotoAppLambda32) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_39: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-852024940, false, RemotoAppLambda33) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_40: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-613964304, false, RemotoAppLambda35) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_41: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-742608170, false, RemotoAppLambda36) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_42: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(876826660, false, RemotoAppLambda37) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_43: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1334541604, false, RemotoAppLambda38) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_44: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1726460296, false, RemotoAppLambda39) as Function2<Composer, Int, Unit>

    internal val lambda_45: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(200865151, false, RemotoAppLambda40) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_46: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-1701331371, false, RemotoAppLambda41) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_47: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1469021180, false, RemotoAppLambda42) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_48: Function2<Composer, Int, Unit> =
        composableLambdaInstance(72229298, false, RemotoAppLambda43) as Function2<Composer, Int, Unit>

    internal val lambda_49: Function2<Composer, Int, Unit> =
        composableLambdaInstance(912862400, false, RemotoAppLambda44) as Function2<Composer, Int, Unit>

    internal val lambda_50: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1372941425, false, RemotoAppLambda46) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_51: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1212362639, false, RemotoAppLambda47) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_52: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1109257332, false, RemotoAppLambda48) as Function2<Composer, Int, Unit>

    internal val lambda_53: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-333707130, false, RemotoAppLambda49) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_54: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1148470947, false, RemotoAppLambda50) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_55: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2076421095, false, RemotoAppLambda51) as Function2<Composer, Int, Unit>

}
