// Stand-in for NeoForge 21.1's ModConfig: a registered config of one type and spec.
package net.neoforged.fml.config;

public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;

    public ModConfig(Type type, IConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }

    public enum Type { COMMON, CLIENT, SERVER }
}
