/*
 * Declares get and set access to content slots typed as Function2. Setters exist for lambda1
 * through lambda9 and getters only for lambda1 through lambda6, and the declaration order does not
 * pair them.
 */
package com.galnevex.dalravex.ui.main.message.components;

import kotlin.jvm.functions.Function2;

public interface ChatLayoutSlots {
    Function2 getLambda1();

    void setLambda1(Function2 content);

    Function2 getLambda2();

    Function2 getLambda3();

    Function2 getLambda4();

    void setLambda2(Function2 content);

    void setLambda3(Function2 content);

    void setLambda4(Function2 content);

    void setLambda5(Function2 content);

    void setLambda6(Function2 content);

    void setLambda7(Function2 content);

    Function2 getLambda5();

    void setLambda8(Function2 content);

    void setLambda9(Function2 content);

    Function2 getLambda6();
}
