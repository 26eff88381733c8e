// Stand-in for the Facebook SDK: the manager that routes login and share results to their
// callbacks. The stand-in's login and share dialog answer their registered callbacks directly.
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
