#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource defined in src/main/res (and the PullToRefresh
and drawee libraries' res, unpacked by the build into target/ptr/res, target/drawee/res) that the given
R.java names keeps R.java's id.
Run from the checkout after adding resources (after one build, so that target/ptr/res exists)."""
import os, re, glob
R = open('src/main/java/com/ixrivex/idolproject/R.java', encoding='utf-8').read()
ids = {}
for t, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', R, re.S):
    if t != 'styleable':
        for n, v in re.findall(r'int (\w+)=(0x[0-9a-f]+);', body):
            ids[(t, n)] = v
defined = set((t, n) for t, n in ids if t == 'id')
for res in ['src/main/res', 'target/ptr/res', 'target/drawee/res']:
    for f in glob.glob(res + '/*/*'):
        d = os.path.basename(os.path.dirname(f)).split('-')[0]
        n = os.path.basename(f).split('.')[0]
        if d == 'values':
            x = open(f, encoding='utf-8').read()
            for t, n in re.findall(r'<(string|color|dimen|style|attr|drawable)\s+name="([^"]+)"', x):
                defined.add((t, n.replace('.', '_')))
        else:
            defined.add((d, n))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (t, n), v in sorted(ids.items(), key=lambda kv: kv[1]):
    if (t, n) in defined:
        out.append('    <public type="%s" name="%s" id="%s" />' % (t, n, v))
out.append('</resources>')
open('src/main/res/values/public.xml', 'w', encoding='utf-8').write('\n'.join(out) + '\n')
