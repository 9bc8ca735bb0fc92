// Stand-in for NeoForge 21.1's ModConfig: a registered config of one type and spec.
package net.neoforged.fml.config;

public class ModConfig {
    private final IConfigSpec spec;

    public ModConfig(Type type, IConfigSpec spec) {
        this.spec = spec;
    }

    public IConfigSpec getSpec() { return spec; }

    public enum Type { COMMON, CLIENT, SERVER }
}
