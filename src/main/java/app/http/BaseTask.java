/*
 * Abstract Runnable base with an empty constructor; subclasses supply run().
 */
package app.http;

public abstract class BaseTask implements Runnable {

    public BaseTask() {

    }

}
