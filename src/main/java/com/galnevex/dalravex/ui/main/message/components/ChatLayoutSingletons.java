/*
 * Holds nine shared composable lambdas, each built once at class initialization by wrapping the
 * matching ChatLayoutLambdaN.Instance with composableLambdaInstance. The fields are public, static
 * and not final, so assigning one changes what every reader and getter caller sees. The getters on
 * Instance only read those fields.
 */
package com.galnevex.dalravex.ui.main.message.components;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class ChatLayoutSingletons {
    public static final ChatLayoutSingletons Instance = new ChatLayoutSingletons();

    /**
     * Each key passed here equals the trace key inside the wrapped lambda class, and every wrapper
     * passes false as the tracked argument.
     */
    public static Function2 lambda1 = ComposableLambdaKt.composableLambdaInstance(1176620151, false, ChatLayoutLambda1.Instance);

    public static Function2 lambda2 = ComposableLambdaKt.composableLambdaInstance(-553042006, false, ChatLayoutLambda2.Instance);

    public static Function2 lambda3 = ComposableLambdaKt.composableLambdaInstance(-28280438, false, ChatLayoutLambda3.Instance);

    public static Function2 lambda4 = ComposableLambdaKt.composableLambdaInstance(-1466759606, false, ChatLayoutLambda4.Instance);

    public static Function2 lambda5 = ComposableLambdaKt.composableLambdaInstance(-1979217043, false, ChatLayoutLambda5.Instance);

    public static Function2 lambda6 = ComposableLambdaKt.composableLambdaInstance(-1106005365, false, ChatLayoutLambda6.Instance);

    public static Function2 lambda7 = ComposableLambdaKt.composableLambdaInstance(-1192498870, false, ChatLayoutLambda7.Instance);

    public static Function2 lambda8 = ComposableLambdaKt.composableLambdaInstance(833595314, false, ChatLayoutLambda8.Instance);

    /**
     * lambda9 closes the set; ChatLayoutSlots declares setters for all nine slots but getters only
     * for the first six.
     */
    public static Function2 lambda9 = ComposableLambdaKt.composableLambdaInstance(-1320908453, false, ChatLayoutLambda9.Instance);

    /**
     * These are instance methods returning static state, so any instance of the class yields the
     * same nine values.
     */
    public final Function2 getLambda1() {
        return lambda1;
    }

    public final Function2 getLambda2() {
        return lambda2;
    }

    public final Function2 getLambda3() {
        return lambda3;
    }

    public final Function2 getLambda4() {
        return lambda4;
    }

    public final Function2 getLambda5() {
        return lambda5;
    }

    public final Function2 getLambda6() {
        return lambda6;
    }

    public final Function2 getLambda7() {
        return lambda7;
    }

    public final Function2 getLambda8() {
        return lambda8;
    }

    public final Function2 getLambda9() {
        return lambda9;
    }
}
