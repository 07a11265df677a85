#!/usr/bin/env python3
"""Regenerate the flat AndroidX block of ../pom.xml (between the BEGIN/END flat markers)
from the dependency tree of seed/pom.xml: every artifact of the closure listed
explicitly with its real type (aar or jar) and all transitives cut, because AndroidX
poms name AAR-only artifacts with the default jar type, which Maven cannot resolve.
Run: python3 tools/flatten.py   (needs mvn; reads poms from the local repository)"""
import os, re, subprocess, xml.etree.ElementTree as ET
here = os.path.dirname(os.path.abspath(__file__))
seed, pomfile = os.path.join(here, "seed", "pom.xml"), os.path.join(here, "..", "pom.xml")
repo = os.path.expanduser("~/.m2/repository")
# direct deps of the seed whose subtrees stay ordinary transitive deps in pom.xml
KEEP_TRANSITIVE = ("org.robolectric:", "junit:", "com.google.code.gson:", "com.squareup.",
                   "org.jetbrains.kotlin:kotlin-stdlib:")
out = os.path.join(here, "..", "target", "seed-tree.txt")
subprocess.run(["mvn", "-B", "-q", "-f", seed, "-DoutputFile=" + os.path.abspath(out),
                "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree"],
               check=True, stdout=subprocess.DEVNULL)
ns = {"m": "http://maven.apache.org/POM/4.0.0"}
def pom(g, a, v):
    return ET.parse(os.path.join(repo, g.replace(".", "/"), a, v, f"{a}-{v}.pom")).getroot()
def vkey(v): return [(0, int(x), "") if x.isdigit() else (1, 0, x) for x in re.split(r"[.-]", v)]
nodes, keep = {}, False
for line in open(out).read().splitlines()[1:]:
    depth = (len(line) - len(line.lstrip("|+\\- "))) // 3
    g, a, t, v, sc = line.lstrip("|+\\- ").split(":")[:5]
    if depth == 1:
        keep = (g + ":" + a + ":").startswith(KEEP_TRANSITIVE)
    if keep: continue
    n = nodes.setdefault((g, a), {"v": v, "test": True})
    if vkey(v) > vkey(n["v"]): n["v"] = v
    if sc != "test": n["test"] = False
rows = []
for (g, a), n in sorted(nodes.items()):
    r = pom(g, a, n["v"])
    deps = [d.findtext("m:artifactId", "", ns) for d in r.findall("m:dependencies/m:dependency", ns)]
    if a + "-android" in deps or a + "-jvm" in deps or a == "kotlin-stdlib-common":
        continue  # KMP root module (metadata-only jar) / empty since Kotlin 2
    t = "<type>aar</type>" if r.findtext("m:packaging", "jar", ns) == "aar" else ""
    s = "<scope>test</scope>" if n["test"] else ""
    rows.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{n['v']}</version>{t}{s}"
                "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
text = open(pomfile).read()
text = re.sub(r"(<!-- BEGIN flat -->\n).*?(\s*<!-- END flat -->)", lambda m: m.group(1) + "\n".join(rows) + m.group(2), text, flags=re.S)
open(pomfile, "w").write(text)
print(f"{len(rows)} dependencies written to pom.xml")
