// Stand-in for the cn.o.app framework's INoProguard marker (not served by any registry).
package cn.o.app.io;

/** Marks classes whose public fields are read and written by name (JSON, intents). */
public interface INoProguard {
}
