/*
 * Factory whose get() takes a value from dependencyProvider, casts it to P1.a_2 and hands it to
 * createBackend. createBackend passes f_2.a(dependency) through H1.d_2.d and casts the result to
 * M1.f_2; nothing is cached here.
 */
package transport.runtime;

import B4.a_2;

import H1.b_2;

public final class BackendFactory implements b_2 {
    private final a_2 dependencyProvider;

    public BackendFactory(a_2 dependencyProvider) {
        this.dependencyProvider = dependencyProvider;
    }

    public static M1.f_2 createBackend(P1.a_2 dependency) {
        return (M1.f_2)
               H1.d_2.d(f_2.a(dependency));
    }

    public static BackendFactory create(a_2 dependencyProvider) {
        return new BackendFactory(dependencyProvider);
    }

    @Override
    public M1.f_2 get() {
        return createBackend((P1.a_2) dependencyProvider.get());
    }
}
