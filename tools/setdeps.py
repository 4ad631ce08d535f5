#!/usr/bin/env python3
"""Rewrites the block between <!-- BEGIN closure --> and <!-- END closure --> of pom.xml from tools/closure.txt.

Usage: python3 tools/setdeps.py tools/closure.txt pom.xml
Each library is a direct dependency that excludes everything it would bring (the closure is flat);
kotlin-stdlib* take ${kotlin.version}.
"""
import re, sys

lines = []
for line in open(sys.argv[1]):
    g, a, v, t = line.strip().split(":")
    if g == "org.jetbrains.kotlin" and a.startswith("kotlin-stdlib"):
        v = "${kotlin.version}"
    typ = "<type>aar</type>" if t == "aar" else ""
    lines.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}"
                 f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
pom = open(sys.argv[2]).read()
pom = re.sub(r"(?s)(<!-- BEGIN closure -->\n).*?(\s*<!-- END closure -->)", lambda m: m.group(1) + "\n".join(lines) + m.group(2), pom)
open(sys.argv[2], "w").write(pom)
