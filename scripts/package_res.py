#!/usr/bin/env python3
"""Packages res/ and AndroidManifest.xml with Debian's aapt into BUILD/resources.ap_.

R.java stays the one list of ids: values/public.xml is written from R.java's numbers for every
name that res/ defines, and each id that a layout creates with @+id/ gets an <item type="id">.
A name that R.java lacks stops the build. Usage: package_res.py BUILD_DIR
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, "src/main/java/cn/solrelin/game/qmcck/R.java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
VALUE_TAGS = {"string": "string", "string-array": "array", "integer-array": "array", "array": "array",
              "color": "color", "dimen": "dimen", "style": "style", "bool": "bool", "integer": "integer"}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+) = (-?\w+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined(res):
    names, made_ids, declared_ids = set(), set(), set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for f in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, f)
            if kind == "values":
                for e in ET.parse(path).getroot():
                    tag = e.get("type") if e.tag == "item" else VALUE_TAGS.get(e.tag)
                    if tag == "id":
                        declared_ids.add(e.get("name"))
                    elif tag:
                        names.add((tag, e.get("name").replace(".", "_")))
            else:
                names.add((kind, f.split(".")[0]))
                if f.endswith(".xml"):
                    made_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
    return names, made_ids, declared_ids


def main():
    build = sys.argv[1]
    res = os.path.join(ROOT, "res")
    out = os.path.join(build, "res")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(res, out)
    ids = r_ids()
    names, made_ids, declared_ids = defined(res)
    names |= {("id", n) for n in made_ids | declared_ids}
    missing = sorted("%s/%s" % n for n in names if n not in ids)
    if missing:
        sys.exit("resources that R.java does not list: " + ", ".join(missing))
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for n in sorted(made_ids - declared_ids):
            f.write('  <item type="id" name="%s"/>\n' % n)
        for kind, name in sorted(names):
            real = name
            if kind == "style":
                real = next((e.get("name") for p in os.listdir(os.path.join(res, "values"))
                             for e in ET.parse(os.path.join(res, "values", p)).getroot()
                             if e.tag == "style" and e.get("name").replace(".", "_") == name), name)
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, real, ids[(kind, name)]))
        f.write("</resources>\n")
    subprocess.run(["aapt", "package", "-f", "-M", os.path.join(ROOT, "AndroidManifest.xml"), "-S", out,
                    "-I", FRAMEWORK, "-F", os.path.join(build, "resources.ap_")], check=True)


main()
