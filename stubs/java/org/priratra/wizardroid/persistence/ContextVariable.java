// Stand-in for the wizardroid library (org.priratra.wizardroid), written from the old checkout screen
// that uses it: marks the fields that BasicWizardLayout shares by name between itself and its steps.
package org.priratra.wizardroid.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContextVariable {
}
