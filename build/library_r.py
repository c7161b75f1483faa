#!/usr/bin/env python3
"""Writes one R.java per library package from the library's R.txt, with the app's values.

Usage: library_r.py <app R.txt> <out dir> <own package> <committed package> <aar dir>...
"""
import os
import re
import sys


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def package_of(aar_dir):
    with open(os.path.join(aar_dir, "AndroidManifest.xml")) as f:
        return re.search(r'package\s*=\s*"([^"]+)"', f.read()).group(1)


def main():
    app_rtxt, out_dir, skipped = sys.argv[1], sys.argv[2], set(sys.argv[3:5])
    app = read_symbols(app_rtxt)
    for aar_dir in sys.argv[5:]:
        package = package_of(aar_dir)
        if package in skipped:
            continue
        by_type = {}
        for (res_type, name) in read_symbols(os.path.join(aar_dir, "R.txt")):
            if (res_type, name) in app:
                by_type.setdefault(res_type, []).append(name)
        lines = [f"package {package};", "", "public final class R {"]
        for res_type in sorted(by_type):
            lines.append(f"    public static final class {res_type} {{")
            for name in sorted(by_type[res_type]):
                java_type, value = app[(res_type, name)]
                if java_type == "int[]":
                    value = "{ " + value.strip("{} ") + " }"
                lines.append(f"        public static {java_type} {name} = {value};")
            lines.append("    }")
        lines.append("}")
        path = os.path.join(out_dir, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            f.write("\n".join(lines) + "\n")


if __name__ == "__main__":
    main()
