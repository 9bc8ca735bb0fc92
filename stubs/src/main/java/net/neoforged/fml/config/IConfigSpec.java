// Stand-in for NeoForge 21.1's IConfigSpec: what a config is built from.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
