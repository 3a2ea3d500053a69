package emmo.golite.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

// This file shows part 7 of the ComposableSingletons$GoLiteAppKt class: the helper functions
// for the state lookups and the accessors that return the composable lambdas. The lambda
// fields themselves are declared in the other parts. Members used here:
//   private val _lambda_451777486: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_489257445: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1890148934: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1003926873: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_396964616: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1797856105: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1096219702: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_304671787: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1705563276: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1188512531: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1421686105: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1472389702: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_71498213: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1329393276: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1564682531: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_163791042: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1237100447: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1656975360: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_256083871: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1144807618: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1899649304: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_994426503: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_406464986: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1807356475: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1086719332: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_314172157: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1715063646: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1179012161: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_221879328: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1622770817: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1917354793: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_516463304: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_884428185: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_2009647622: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_608756133: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_792135356: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_2101940451: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_701048962: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_699842527: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_2100734016: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1439391594: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_38500105: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1362391384: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1531684423: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_130792934: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1270098555: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1623977252: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_223085763: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1177805726: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1716270081: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_961428395: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_439463094: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1840354583: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1053721224: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_347170265: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1748061754: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1146014053: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_254877436: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_1655768925: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1238306882: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_483465196: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_917426293: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1976649514: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_575758025: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val _lambda_825133464: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_2068942343: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit
//   private val lambda_1165831611: (PaddingValues, Composer, Int) -> Unit
//   private val lambda_1764949292: (Composer, Int) -> Unit
//   private val _lambda_47473859: (Composer, Int) -> Unit
internal object `ComposableSingletons$GoLiteAppKt` {

    // Reads the current back stack entry from its state.
    private fun `lambda_1165831611$lambda$0$0$0`(state: State<NavBackStackEntry>): NavBackStackEntry {
        // Reading value here, not holding the State itself, makes the read happen inside whatever
        // composition scope calls this. The snapshot system records it, so when a new back stack
        // entry is published that scope is invalidated and recomposes with the new entry. The
        // result is only current for that call: storing it in a field, or reading it outside
        // composition, freezes it and recomposes nothing. The return type is non-null, so the
        // State handed in must already hold an entry; an empty back stack is not represented here.
        return state.value
    }

    /**
     * This performs the same tracked read as the back stack reader above, for an Int state. It is
     * internal rather than private, so other code in the module can call it. The State holds a
     * boxed value, and the Int returned is unboxed. Like the entry reader, it reads on every call,
     * so the caller always sees the latest published value during composition.
     */
    internal fun `lambda_1165831611$lambda$0$0$1`(state: State<Int>): Int {
        return state.value
    }

    /**
     * Each accessor hands back the val held by this object, so every call yields the same lambda
     * instance for the life of the process. Compose compares a lambda argument by equality when
     * deciding whether a call can be skipped. Passing one of these shared instances keeps that
     * comparison true across recompositions, where a lambda built afresh at each call site would
     * not be equal. Lambdas of this shape receive the AnimatedContentScope and the
     * NavBackStackEntry being shown, which is what a navigation destination's content is given.
     * The trailing Composer and Int are the composer and the change flags that every composable
     * invocation carries. Callers pass them through and must not invent them.
     */
    fun `getLambda$_1144807618$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1144807618
    }

    fun `getLambda$_1177805726$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1177805726
    }

    fun `getLambda$_1237100447$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1237100447
    }

    fun `getLambda$_1270098555$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1270098555
    }

    fun `getLambda$_1329393276$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1329393276
    }

    fun `getLambda$_1362391384$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1362391384
    }

    fun `getLambda$_1421686105$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1421686105
    }

    fun `getLambda$_1622770817$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1622770817
    }

    fun `getLambda$_1655768925$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1655768925
    }

    fun `getLambda$_1705563276$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1705563276
    }

    fun `getLambda$_1715063646$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1715063646
    }

    fun `getLambda$_1748061754$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1748061754
    }

    fun `getLambda$_1797856105$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1797856105
    }

    fun `getLambda$_1807356475$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1807356475
    }

    fun `getLambda$_1840354583$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1840354583
    }

    fun `getLambda$_1890148934$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1890148934
    }

    fun `getLambda$_1899649304$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_1899649304
    }

    fun `getLambda$_2100734016$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_2100734016
    }

    fun `getLambda$_221879328$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_221879328
    }

    fun `getLambda$_254877436$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_254877436
    }

    fun `getLambda$_304671787$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_304671787
    }

    fun `getLambda$_314172157$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_314172157
    }

    fun `getLambda$_347170265$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_347170265
    }

    fun `getLambda$_396964616$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_396964616
    }

    fun `getLambda$_406464986$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_406464986
    }

    fun `getLambda$_439463094$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_439463094
    }

    fun `getLambda$_451777486$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_451777486
    }

    /**
     * Accessors are sorted by the characters of their names, not by numeric value. That is why
     * _47473859 sits after _451777486: "47" sorts above "45". New accessors placed by numeric
     * value would break that order. Unlike its neighbours, this one takes no scope or entry, only
     * the composer and change flags, so it cannot read the destination it is shown in.
     */
    fun `getLambda$_47473859$app_release`(): (Composer, Int) -> Unit {
        return _lambda_47473859
    }

    fun `getLambda$_489257445$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_489257445
    }

    fun `getLambda$_699842527$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_699842527
    }

    fun `getLambda$_792135356$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_792135356
    }

    fun `getLambda$_825133464$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_825133464
    }

    fun `getLambda$_884428185$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_884428185
    }

    fun `getLambda$_917426293$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return _lambda_917426293
    }

    /**
     * Names without the leading underscore start here and follow the same character order. For
     * example, 130792934 comes after 1238306882 because "13" sorts above "12". The underscore
     * carries over into the accessor name, so getLambda$_X and getLambda$X stay distinct even when
     * the digits match.
     */
    fun `getLambda$1003926873$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1003926873
    }

    fun `getLambda$1053721224$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1053721224
    }

    fun `getLambda$1086719332$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1086719332
    }

    fun `getLambda$1096219702$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1096219702
    }

    fun `getLambda$1146014053$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1146014053
    }

    /**
     * This is the only lambda here that takes PaddingValues, the inner padding a surrounding
     * layout hands to its content. Content that ignores the padding can be drawn under whatever
     * the layout reserved that space for.
     */
    fun `getLambda$1165831611$app_release`(): (PaddingValues, Composer, Int) -> Unit {
        return lambda_1165831611
    }

    fun `getLambda$1179012161$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1179012161
    }

    fun `getLambda$1188512531$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1188512531
    }

    fun `getLambda$1238306882$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1238306882
    }

    fun `getLambda$130792934$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_130792934
    }

    fun `getLambda$1439391594$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1439391594
    }

    fun `getLambda$1472389702$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1472389702
    }

    fun `getLambda$1531684423$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1531684423
    }

    fun `getLambda$1564682531$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1564682531
    }

    fun `getLambda$1623977252$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1623977252
    }

    fun `getLambda$163791042$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_163791042
    }

    fun `getLambda$1656975360$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1656975360
    }

    fun `getLambda$1716270081$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1716270081
    }

    /**
     * Like the other parameterless one above, this takes only the composer and change flags, so
     * any data it shows has to come from state it reads itself.
     */
    fun `getLambda$1764949292$app_release`(): (Composer, Int) -> Unit {
        return lambda_1764949292
    }

    fun `getLambda$1917354793$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1917354793
    }

    fun `getLambda$1976649514$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_1976649514
    }

    fun `getLambda$2009647622$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_2009647622
    }

    fun `getLambda$2068942343$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_2068942343
    }

    fun `getLambda$2101940451$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_2101940451
    }

    fun `getLambda$223085763$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_223085763
    }

    fun `getLambda$256083871$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_256083871
    }

    fun `getLambda$38500105$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_38500105
    }

    fun `getLambda$483465196$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_483465196
    }

    fun `getLambda$516463304$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_516463304
    }

    fun `getLambda$575758025$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_575758025
    }

    fun `getLambda$608756133$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_608756133
    }

    fun `getLambda$701048962$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_701048962
    }

    fun `getLambda$71498213$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_71498213
    }

    fun `getLambda$961428395$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_961428395
    }

    fun `getLambda$994426503$app_release`(): (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
        return lambda_994426503
    }
}
