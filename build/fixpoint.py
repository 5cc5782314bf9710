#!/usr/bin/env python3
"""Finds the largest set of files under given paths that compiles as they are: compiles
build/stage/*.txt plus the candidates, drops each candidate file that has an error, repeats.
usage: build/fixpoint.py BUILD_DIR OUT_LIST PATH[,PATH...]   (run from the project root)
Writes the files that compiled to OUT_LIST, one a line; prints each round's error count."""
import re, subprocess, sys, os
bdir, out, paths = sys.argv[1], sys.argv[2], sys.argv[3].split(',')
J = 'src/main/java/'
cand = set()
for p in paths:
    full = J + p
    if os.path.isfile(full):
        cand.add(p)
    for root, _, files in os.walk(full):
        cand |= {os.path.relpath(os.path.join(root, f), J) for f in files if f.endswith(('.kt', '.java'))}
err = re.compile(r'(?:stage/src/)([^\s:\[]+\.(?:kt|java))')
for rnd in range(60):
    with open(out, 'w') as f:
        f.write('\n'.join(sorted(cand)) + '\n')
    # the candidates go through a file: the command line would be too long
    os.makedirs(bdir, exist_ok=True)
    extra_file = os.path.join(os.path.abspath(bdir), 'stage-extra.txt')
    with open(extra_file, 'w') as f:
        f.write('\n'.join(sorted(cand)) + '\n')
    cmd = ['mvn', '-B', '-o', 'compile', '-Dbuild.dir=' + os.path.abspath(bdir), '-Dstage=list',
           '-Dstage.extra=@' + extra_file]
    r = subprocess.run(cmd, capture_output=True, text=True)
    bad = {m.group(1) for line in r.stdout.splitlines() if 'ERROR' in line or line.startswith('e:')
           for m in [err.search(line)] if m}
    print(f'round {rnd}: {len(cand)} candidates, {len(bad & cand)} with errors, rc={r.returncode}', flush=True)
    if r.returncode == 0:
        break
    if not bad & cand:
        sys.stdout.write(r.stdout[-4000:]); sys.exit(1)
    cand -= bad
with open(out, 'w') as f:
    f.write('\n'.join(sorted(cand)) + '\n')
