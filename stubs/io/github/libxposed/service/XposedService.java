/* Stand-in for the Xposed service library's service. */
package io.github.libxposed.service;

public class XposedService {
}
