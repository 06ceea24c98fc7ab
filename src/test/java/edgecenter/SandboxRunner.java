/*
 * Makes Robolectric load the app's own classes inside its sandbox by copying the default
 * class-loader configuration and widening its acquire rule.
 */
package edgecenter;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads com.sun.* classes into its sandbox; this runner lets it load the app's
 * com.sun.studios.* classes there.
 */
public class SandboxRunner extends RobolectricTestRunner {

    public SandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder copies every setting from the default configuration for this test method.
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // Passes the copied settings through unchanged, so the anonymous subclass differs from the
        // default only in shouldAcquire.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
                b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // Names with this prefix are always acquired, and all other classes keep the
                // default decision.
                return name.startsWith("com.sun.studios.") || super.shouldAcquire(name);
            }
        };
    }
}
