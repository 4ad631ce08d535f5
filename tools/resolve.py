#!/usr/bin/env python3
"""Resolves the flat dependency closure of tools/roots.txt the way Gradle would (highest version wins).

Usage: python3 tools/resolve.py tools/roots.txt > tools/closure.txt
POMs are fetched by Maven itself (dependency:resolve on a throwaway POM of type=pom deps), then read
from the local repository. A root written g:a:v! forces that version. Output: g:a:v:type lines.
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

REPO = os.path.expanduser("~/.m2/repository")
SKIP = {"org.jetbrains.kotlin:kotlin-stdlib-common"}
NS = re.compile(r"\{.*?\}")


def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        out.append((0, int(p), "") if p.isdigit() else (-1, 0, p))
    return out


def pom_path(g, a, v):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def fetch(gavs):
    need = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not need:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                   for g, a, v in need)
    d = tempfile.mkdtemp()
    with open(os.path.join(d, "pom.xml"), "w") as f:
        f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>t</artifactId><version>1</version>"
                f"<packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
    subprocess.run(["mvn", "-q", "-B", "dependency:resolve", "-f", os.path.join(d, "pom.xml")], stdout=sys.stderr)


def strip(root):
    for el in root.iter():
        el.tag = NS.sub("", el.tag)
    return root


class Pom:
    def __init__(self, g, a, v):
        fetch([(g, a, v)])
        self.root = strip(ET.parse(pom_path(g, a, v)).getroot())
        self.g, self.a, self.v = g, a, v
        self.parent = None
        p = self.root.find("parent")
        if p is not None:
            self.parent = Pom(p.findtext("groupId"), p.findtext("artifactId"), p.findtext("version"))
        self.props = dict(self.parent.props) if self.parent else {}
        for el in self.root.findall("properties/*"):
            self.props[el.tag] = (el.text or "").strip()
        self.props.update({"project.version": v, "pom.version": v, "version": v, "project.groupId": g,
                           "project.artifactId": a})
        if self.parent:
            self.props["project.parent.version"] = self.parent.v
        self.packaging = self.sub(self.root.findtext("packaging") or "jar")
        self.managed = dict(self.parent.managed) if self.parent else {}
        for d in self.root.findall("dependencyManagement/dependencies/dependency"):
            dg, da, dv = (self.sub(d.findtext(k) or "") for k in ("groupId", "artifactId", "version"))
            if (d.findtext("scope") or "") == "import":
                self.managed.update(Pom(dg, da, exact(dv)).managed)
            else:
                self.managed[f"{dg}:{da}"] = dv

    def sub(self, s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: self.props.get(m.group(1), m.group(0)), s)
        return s.strip()

    def deps(self):
        out = []
        for d in self.root.findall("dependencies/dependency"):
            scope = self.sub(d.findtext("scope") or "compile")
            if scope not in ("compile", "runtime") or self.sub(d.findtext("optional") or "") == "true":
                continue
            dg, da = self.sub(d.findtext("groupId")), self.sub(d.findtext("artifactId"))
            dv = self.sub(d.findtext("version") or self.managed.get(f"{dg}:{da}", ""))
            if dv:
                out.append((dg, da, exact(dv)))
        return out


def exact(v):
    v = v.strip()
    if v[:1] in "[(":
        inner = v[1:-1].split(",")
        return (inner[-1] or inner[0]).strip()
    return v


def main():
    chosen, forced = {}, set()
    for line in open(sys.argv[1]):
        line = line.split("#")[0].strip()
        if not line:
            continue
        g, a, v = line.split(":")
        if v.endswith("!"):
            v = v[:-1]
            forced.add(f"{g}:{a}")
        chosen[f"{g}:{a}"] = v
    done, poms = set(), {}
    changed = True
    while changed:
        changed = False
        todo = [(k, v) for k, v in chosen.items() if (k, v) not in done]
        fetch([tuple(k.split(":")) + (v,) for k, v in todo])
        for k, v in todo:
            done.add((k, v))
            g, a = k.split(":")
            try:
                pom = Pom(g, a, v)
            except Exception as e:
                print(f"# cannot read {k}:{v}: {e}", file=sys.stderr)
                continue
            poms[k] = pom
            for dg, da, dv in pom.deps():
                dk = f"{dg}:{da}"
                if dk in SKIP:
                    continue
                if dk in forced:
                    continue
                if dk not in chosen or vkey(dv) > vkey(chosen[dk]):
                    chosen[dk] = dv
                    changed = True
    for k in sorted(chosen):
        p = poms.get(k)
        if p is None or p.v != chosen[k] or p.packaging == "pom":
            if p is None or p.packaging == "pom":
                continue
        t = {"bundle": "jar"}.get(p.packaging, p.packaging)
        print(f"{k}:{chosen[k]}:{t}")


if __name__ == "__main__":
    main()
