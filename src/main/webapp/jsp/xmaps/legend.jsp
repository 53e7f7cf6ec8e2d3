<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib uri="urn:xmaps" prefix="x" %>
<%-- What the marks of a diagram mean: a diagram given in the page itself (scope body). --%>
<html><head><title>Diagram legend</title></head><body>
<x:draw scope="body" sort="${param.sort}"><Diagram id="legend" title="Diagram legend" drag="false">
  <Node id="a" text="Node" x="40" y="60"><Port id="a1" text="port"/><Port id="a2"/><Port id="a3"/></Node>
  <Node id="b" text="Straight" x="300" y="60"><Port id="b1"/></Node>
  <Node id="c" text="Curved" x="300" y="160"><Port id="c1"/></Node>
  <Node id="d" text="Orthogonal" x="300" y="260"><Port id="d1"/></Node>
  <Connection id="l1" origin="a1" destination="b1" destinationArrow="true" text="to"/>
  <Connection id="l2" origin="a2" destination="c1" lineType="curved" originArrow="true" destinationArrow="true" text="both ways"/>
  <Connection id="l3" origin="a3" destination="d1" lineType="orthogonal" dash="4" text="dashed"/>
  <Group id="g" text="Group (double-click to collapse)"><NodeReference id="b"/><NodeReference id="c"/><NodeReference id="d"/></Group>
  <BackgroundText id="t" x="40" y="380" text="Drag nodes to move them; right-click for operations; double-click a node to open its layer."/>
</Diagram></x:draw>
</body></html>
