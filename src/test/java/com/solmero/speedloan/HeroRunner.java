package com.solmero.speedloan;

import java.nio.file.Path;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/**
 * Robolectric with the Hero program's manifest, src/hero/AndroidManifest.xml, in place of src/main's (same package,
 * resources and assets): its Application (SpeedLoanApplication), launcher and screens. Robolectric reads the activities
 * from the binary manifest of the resource package, so the build makes one per manifest: src/hero/AndroidManifest.xml
 * gives hero.ap_ beside resources.ap_. {@link Option} is the start's runner: the manifest that -Dmanifest names (a
 * path in the project, e.g. src/hero/AndroidManifest.xml), else the main one.
 */
public class HeroRunner extends RobolectricTestRunner {

    public HeroRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The manifest to run with, relative to the project; null for src/main/AndroidManifest.xml. */
    protected String manifest() {
        return "src/hero/AndroidManifest.xml";
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        ManifestFactory main = super.getManifestFactory(config);
        String manifest = manifest();
        if (manifest == null || manifest.isEmpty()) {
            return main;
        }
        return c -> {
            ManifestIdentifier id = main.identify(c);
            Path project = id.getManifestFile().toAbsolutePath().getParent().getParent().getParent();
            Path file = project.resolve(manifest);
            return new ManifestIdentifier(id.getPackageName(), file, id.getResDir(), id.getAssetDir(), id.getLibraries(),
                    id.getApkFile().resolveSibling(resources(file)));
        };
    }

    /** The resource package that the build makes for the manifest, beside resources.ap_: src/hero's gives hero.ap_. */
    protected String resources(Path manifest) {
        return manifest.getParent().getFileName() + ".ap_";
    }

    /** The start's runner: -Dmanifest=src/hero/AndroidManifest.xml runs the Hero program. */
    public static class Option extends HeroRunner {
        public Option(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected String manifest() {
            return System.getProperty("manifest");
        }
    }
}
