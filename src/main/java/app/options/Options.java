/*
 * Deprecated, immutable settings object assembled through Options.Builder. Callers chain setters
 * on a Builder, then build() copies the builder's current values into a new Options. A builder
 * stays usable afterwards, and changing it never alters Options already built, though the Target
 * object itself is shared rather than copied.
 */
package app.options;

import model.Target;

@Deprecated
public final class Options {

  private final boolean enabled;
  private final int legacyLevel;
  private final int priority;
  private final boolean cacheable;
  private final int timeout;
  private final Target target;
  private final boolean verbose;

  /**
   * Reads each value once through the builder's static accessors, and the final fields keep it
   * fixed from then on.
   */
  private Options(Builder builder) {
    this.enabled = Builder.isEnabled(builder);
    this.legacyLevel = Builder.getLegacyLevel(builder);
    this.priority = Builder.getPriority(builder);
    this.cacheable = Builder.isCacheable(builder);
    this.timeout = Builder.getTimeout(builder);
    this.target = Builder.getTarget(builder);
    this.verbose = Builder.isVerbose(builder);
  }

  public int getTimeout() { return timeout;
  }

  @Deprecated
  public int getLegacyLevel() { return legacyLevel;
  }

  public int getPriority() { return priority;
  }

  public Target getTarget() { return target;
  }

  public boolean isCacheable() { return cacheable;
  }

  public boolean isEnabled() { return enabled;
  }

  public final boolean isVerbose() { return verbose;
  }

  public static final class Builder {
    private boolean enabled;
    private int timeout;
    private int priority;
    private boolean cacheable;
    private int legacyLevel;
    private boolean verbose;
    private Target target;

    /**
     * These are the values a build() with no setters yields: disabled, timeout 1, priority 0, not
     * cacheable, legacyLevel -1, verbose off and target null.
     */
    public Builder() {
      this.enabled = false;
      this.timeout = 1;
      this.priority = 0;
      this.cacheable = false;
      this.legacyLevel = -1;
      this.verbose = false;
    }

    static int getTimeout(Builder builder) { return builder.timeout;
    }

    static int getLegacyLevel(Builder builder) { return builder.legacyLevel;
    }

    static int getPriority(Builder builder) { return builder.priority;
    }

    static Target getTarget(Builder builder) { return builder.target;
    }

    static boolean isCacheable(Builder builder) { return builder.cacheable;
    }

    static boolean isEnabled(Builder builder) { return builder.enabled;
    }

    static boolean isVerbose(Builder builder) { return builder.verbose;
    }

    /**
     * Each call makes a fresh Options, so build(), setPriority(2), build() gives two instances,
     * the first with priority 0 and the second with priority 2.
     */
    public Options build() { return new Options(this);
    }

    /**
     * Setters store any value unchecked, zero and negatives included, and return this for
     * chaining.
     */
    public Builder setTimeout(int timeout) {
      this.timeout = timeout;
      return this;
    }

    @Deprecated
    public Builder setLegacyLevel(int legacyLevel) {
      this.legacyLevel = legacyLevel;
      return this;
    }

    public Builder setPriority(int priority) {
      this.priority = priority;
      return this;
    }

    public Builder setVerbose(boolean verbose) {
      this.verbose = verbose;
      return this;
    }

    public Builder setCacheable(boolean cacheable) {
      this.cacheable = cacheable;
      return this;
    }

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    /**
     * Null is accepted, matching the default.
     */
    public Builder setTarget(Target target) {
      this.target = target;
      return this;
    }
  }
}
