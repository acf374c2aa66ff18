/*
 * Supplies StreamClient instances. The shared default factory builds a new XmIMStreamService from
 * its default config on each createService call.
 */
package com.ximalaya.pubsubsdk.stream;

public interface StreamServiceFactory {

    Holder DEFAULT_FACTORY_HOLDER = Holder.INSTANCE;

    StreamClient createService();

    final class Holder {
        public static final Holder INSTANCE = new Holder();

        public static final StreamServiceFactory DEFAULT_FACTORY = new StreamServiceFactory() {
            @Override
            public StreamClient createService() {
                return new XmIMStreamService(XmIMStreamServiceConfig.Companion.getDefaultConfig());
            }
        };

        /**
         * Returns the same DEFAULT_FACTORY object every time.
         */
        public final StreamServiceFactory getFactory() {
            return DEFAULT_FACTORY;
        }
    }
}
