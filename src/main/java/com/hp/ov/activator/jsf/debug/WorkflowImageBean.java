/*
 * Renders a workflow definition held in the session as a PNG image for a page to display. The
 * constructor reads the definition, a zoom percentage and a selected node name from the session.
 * It sizes the canvas with calculateSize, hands the scale to four renderers, and paints through
 * paintWorkflow. It then encodes the image into an in-memory StreamedContent that getImage
 * returns. The width and height fields link calculateSize to the canvas, so they must be set
 * before the BufferedImage is built. paintWorkflow draws every node first and collects the arrows,
 * then draws all arrows in a second pass.
 */
package com.hp.ov.activator.jsf.debug;

import com.hp.ov.activator.mwfm.engine.object.Node;
import com.hp.ov.activator.mwfm.engine.object.ProcessNode;
import com.hp.ov.activator.mwfm.engine.object.RuleNode;
import com.hp.ov.activator.mwfm.engine.object.SwitchNode;
import com.hp.ov.activator.mwfm.ui.models.GUIWorkflowDefinition;
import com.hp.ov.activator.mwfm.ui.models.NodePosition;
import com.hp.ov.activator.mwfm.ui.renderers.ArrowPaintedRecord;
import com.hp.ov.activator.mwfm.ui.renderers.ArrowRenderer;
import com.hp.ov.activator.mwfm.ui.renderers.ProcessNodeRenderer;
import com.hp.ov.activator.mwfm.ui.renderers.RuleNodeRenderer;
import com.hp.ov.activator.mwfm.ui.renderers.SwitchNodeRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.imageio.ImageIO;

import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

@ManagedBean(name="debug_WorkflowImageBean")
@RequestScoped
public class WorkflowImageBean
{
	private StreamedContent image = null;
	
	/**
	 * Created and scaled once in the constructor, then shared by every paint call in
	 * paintWorkflow.
	 */
	private ProcessNodeRenderer processNodeRenderer;
	private RuleNodeRenderer ruleNodeRenderer;
	private SwitchNodeRenderer switchNodeRenderer;
	private ArrowRenderer arrowRenderer;
	
	// Size
	int height = 100;
	/**
	 * The 100-pixel defaults are replaced by calculateSize before the canvas is created.
	 */
	int width = 100;


	

	public StreamedContent getImage()
	{
		return image;
	}

	public void setImage( StreamedContent image )
	{
		this.image = image;
	}
	
	public WorkflowImageBean()
	{
		GUIWorkflowDefinition wfdef = null;

		FacesContext context = FacesContext.getCurrentInstance();
		Map<String,Object> sessionScope = context.getExternalContext().getSessionMap();
		if (sessionScope.containsKey("workflowdef"))
			wfdef = (GUIWorkflowDefinition)sessionScope.get("workflowdef");

		// Extract zoom from session
		double scale =  1.0;
		if ( sessionScope.containsKey( "workflowzoom" ) ) {
			// The zoom is stored as a percentage string, so "150" parses to 150 and becomes a
			// scale of 1.5. A non-numeric value throws NumberFormatException from the constructor.
			scale = Integer.parseInt( (String)sessionScope.get( "workflowzoom" ) );
			scale = scale / 100.0;
		}
		
		// This must run before the BufferedImage below, because the image takes its size from the
		// width and height it sets.
		calculateSize( scale );
		
		// Renderers
		processNodeRenderer = new ProcessNodeRenderer();
		processNodeRenderer.setScale( scale );

		ruleNodeRenderer = new RuleNodeRenderer();
		ruleNodeRenderer.setScale( scale );
		
		switchNodeRenderer = new SwitchNodeRenderer();
		switchNodeRenderer.setScale( scale );
		
		arrowRenderer = new ArrowRenderer();
		arrowRenderer.setScale( scale );
		
		// The ABGR type has an alpha channel, so any pixel not painted stays transparent.
		BufferedImage bi = new BufferedImage( width, height, BufferedImage.TYPE_4BYTE_ABGR );
		
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);
		
		paintWorkflow( wfdef, g, (String)sessionScope.get( "selectednode" ) );
		
		ByteArrayOutputStream bb = new ByteArrayOutputStream();
		try {
			// If encoding fails, the trace is printed and whatever the stream holds, possibly
			// nothing, becomes the image.
			ImageIO.write( bi, "png", bb );
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] imageData = bb.toByteArray();
		plnDebug( "bb.size(): " + imageData.length );
		
		ByteArrayInputStream b = new ByteArrayInputStream( imageData );
		
		image = new DefaultStreamedContent( b, "image/png" );
		
		// Tells JSF to skip the remaining lifecycle phases and go straight to rendering the
		// response.
		context.renderResponse();
		
	}
	
	private void paintWorkflow( GUIWorkflowDefinition def, Graphics2D g2, String selectedNode )
	{
		/*
		 * Screen
		 */
		g2.setBackground( Color.WHITE );
		// Clearing from (1,1) with size reduced by 2 leaves a one-pixel frame around the edge
		// unpainted.
		g2.clearRect( 1, 1, width - 2, height - 2 );
		
		if ( null == def.nodes )
			return;
		
		/*
		 * Nodes
		 */
		Iterator< Node > i_nodes = def.nodes.values().iterator();
		
		// Names of nodes already drawn. A node can be drawn early as another node's successor and
		// later met again in the iteration, and this list stops it being drawn twice.
		ArrayList< String > listOfPaintedNodes = new ArrayList< String >();
		// Arrows are only recorded during the node pass and are drawn after it, so they lie on top
		// of the node shapes.
		ArrayList< ArrowPaintedRecord > listOfPaintedRecords = new ArrayList< ArrowPaintedRecord >();

		// Each node renderer receives the definition's highest Y before anything is painted. The
		// arrow renderer does not receive it.
		processNodeRenderer.setHighestY( def.getHighestY() );
		ruleNodeRenderer.setHighestY( def.getHighestY() );
		switchNodeRenderer.setHighestY( def.getHighestY() );
		
		
		while ( i_nodes.hasNext() ) {
			Node node = i_nodes.next();
			
			NodePosition nodePosition = (NodePosition)def.getNodesPosition().get( node.name );
			
			// This sets the flag on the NodePosition held by the session's definition, and nothing
			// here clears it again.
			if ( selectedNode.equals( node.name ) )
				nodePosition.setSelected( true );
			
			if ( node instanceof ProcessNode ) {
				if ( ! listOfPaintedNodes.contains( node.name ) ) {
					processNodeRenderer.paintGraphics( def, (ProcessNode)node, g2 );
					listOfPaintedNodes.add( node.name );
				}

				// A process successor that is a process or rule node is drawn at once. Other
				// successor types are drawn only when the iteration reaches them. The arrow is
				// recorded with path label "0".
				String nextNodeName = ( (ProcessNode)node ).nextNode;
				if ( null != nextNodeName ) {
					Node nextNode = (Node)def.nodes.get( nextNodeName );
					if ( null != nextNode ) {
						NodePosition nextNodePos = (NodePosition)def.getNodesPosition().get( nextNodeName );
						if ( nextNode instanceof ProcessNode ) {
							if ( ! listOfPaintedNodes.contains( nextNode.name ) ) {
								processNodeRenderer.paintGraphics( def, (ProcessNode)nextNode, g2 );
								listOfPaintedNodes.add( nextNode.name );
							}
						}
						else
						if ( nextNode instanceof RuleNode ) {
							if ( ! listOfPaintedNodes.contains( nextNode.name ) ) {
								ruleNodeRenderer.paintGraphics( def, (RuleNode)nextNode, g2 );
								listOfPaintedNodes.add( nextNode.name );
							}
						}
	
						listOfPaintedRecords.add( new ArrowPaintedRecord( 
								node, nodePosition, 
								nextNode, nextNodePos, 
								Integer.toString( 0 ), 
								def.getVisualConfiguration().isBTrueFalseTags() ) );
					}
				}
			} else 
			if ( node instanceof RuleNode ) {
				if ( ! listOfPaintedNodes.contains( node.name ) ) {
					ruleNodeRenderer.paintGraphics( def, (RuleNode)node, g2 );
					listOfPaintedNodes.add( node.name );
				}

				
				RuleNode ruleNode = (RuleNode)node;
				
				String falseNextNodeName = ruleNode.falseNextNode;
				String trueNextNodeName = ruleNode.trueNextNode;
				
				// False node
				Node falseNextNode = (Node)def.nodes.get( falseNextNodeName );
				if ( null != falseNextNode ) {
					NodePosition falseNextNodePos = (NodePosition)def.getNodesPosition().get( falseNextNodeName );
					// The successor is drawn ahead only while its position has no dimension yet.
					// Otherwise only the arrow is recorded.
					if ( null == falseNextNodePos.getDimension() ) {
						// it wasn't painted yet (it's not a loop)
						if ( falseNextNode instanceof ProcessNode ) {
							if ( ! listOfPaintedNodes.contains( falseNextNode.name ) ) {
								processNodeRenderer.paintGraphics( def, (ProcessNode)falseNextNode, g2 );
								listOfPaintedNodes.add( falseNextNode.name );
							}
						}
						else
						if ( falseNextNode instanceof RuleNode ) {
							if ( ! listOfPaintedNodes.contains( falseNextNode.name ) ) {
								ruleNodeRenderer.paintGraphics( def, (RuleNode)falseNextNode, g2 );
								listOfPaintedNodes.add( falseNextNode.name );
							}
						}
					}
					
					// False branches use path label "2", true branches "1", switch defaults "3",
					// and switch cases use their case number.
					listOfPaintedRecords.add( new ArrowPaintedRecord( 
							node, nodePosition, 
							falseNextNode, falseNextNodePos, 
							Integer.toString( 2 ), 
							def.getVisualConfiguration().isBTrueFalseTags() ) );
				}
				
				// True node
				if ( null != trueNextNodeName ) {
					Node trueNextNode = (Node)def.nodes.get( trueNextNodeName );
					if ( null != trueNextNode ) {
						NodePosition trueNextNodePos = (NodePosition)def.getNodesPosition().get( trueNextNodeName );
						if ( null == trueNextNodePos.getDimension() ) {
							// it wasn't painted yet (it's not a loop)
							if ( trueNextNode instanceof ProcessNode ) {
								if ( ! listOfPaintedNodes.contains( trueNextNode.name ) ) {
									processNodeRenderer.paintGraphics( def, (ProcessNode)trueNextNode, g2 );
									listOfPaintedNodes.add( trueNextNode.name );
								}
							}
							else
							if ( trueNextNode instanceof RuleNode ) {
								if ( ! listOfPaintedNodes.contains( trueNextNode.name ) ) {
									ruleNodeRenderer.paintGraphics( def, (RuleNode)trueNextNode, g2 );
									listOfPaintedNodes.add( trueNextNode.name );
								}
							}
						}
	
						listOfPaintedRecords.add( new ArrowPaintedRecord( 
								node, nodePosition, 
								trueNextNode, trueNextNodePos, 
								Integer.toString( 1 ), 
								def.getVisualConfiguration().isBTrueFalseTags() ) );
					}
				}
			} else 
			if ( node instanceof SwitchNode ) {
				if ( ! listOfPaintedNodes.contains( node.name ) ) {
					switchNodeRenderer.paintGraphics( def, (SwitchNode)node, g2 );
					listOfPaintedNodes.add( node.name );
				}
				
				SwitchNode switchNode = (SwitchNode)node;
				
				String switchDefaultNodeName = switchNode.defaultNode;
				if ( null != switchDefaultNodeName ) {
					Node switchDefaultNode = (Node)def.nodes.get( switchDefaultNodeName );
					// Unlike the other branches, the default target is neither drawn here nor
					// checked for existence before its arrow is recorded.
					NodePosition switchDefaultNodePos = (NodePosition)def.getNodesPosition().get( switchDefaultNodeName );

					
					listOfPaintedRecords.add( new ArrowPaintedRecord( 
							node, nodePosition, 
							switchDefaultNode, switchDefaultNodePos, 
							Integer.toString( 3 ), 
							def.getVisualConfiguration().isBTrueFalseTags() ) );
				}
				
				if ( switchNode.caseMapping.size() > 0 ) {
					for ( String key : (Set<String>)switchNode.caseMapping.keySet() ) {
						String nextNodeName = switchNode.caseMapping.get( key ).toString();
						

						if ( null != nextNodeName ) {
							Node nextNode = (Node)def.nodes.get( nextNodeName );
							NodePosition nextNodePos = (NodePosition)def.getNodesPosition().get( nextNodeName );

							// The path label is the part of the case key before its first colon,
							// so a key "2:x" gives "2".
							String caseNumber = key.substring( 0, key.indexOf( ":" ) );
						
							listOfPaintedRecords.add( new ArrowPaintedRecord( 
									node, nodePosition, 
									nextNode, nextNodePos, 
									caseNumber, 
									def.getVisualConfiguration().isBTrueFalseTags() ) );
						}
					}
				}

			} 
		}
		
		
		
		/*
		 * Paint arrows
		 */
		for ( int x = 0; x < listOfPaintedRecords.size(); x ++ ) {
			// Each record passes both nodes, their positions, the path label and the show-text
			// flag taken from the visual configuration.
			ArrowPaintedRecord apr = listOfPaintedRecords.get( x );
			arrowRenderer.paintArrow( g2, 
					apr.getO_node1(), apr.getO_nodePosition1(), 
					apr.getO_node2(), apr.getO_nodePosition2(), 
					apr.getPath(), 
					apr.isShowText() );
		}
	}

	/**
	 * Reads the definition from the session again and sets width and height from the right-most
	 * and lowest node positions plus a scaled margin.
	 */
	public void calculateSize(double scale)
	{
		plnDebug( "calculateSize()" );
		
		GUIWorkflowDefinition wfdef = null;

		FacesContext context = FacesContext.getCurrentInstance();
		Map<String,Object> sessionScope = context.getExternalContext().getSessionMap();
		if (sessionScope.containsKey("workflowdef"))
			wfdef = (GUIWorkflowDefinition)sessionScope.get("workflowdef");

		int maxH = 0;
		int maxHatMaxH = 0;
		int maxW = 0;
		int maxWatMaxW = 0;
		
		for (NodePosition position : (Collection<NodePosition>)wfdef.getNodesPosition().values()) {
			if ( position.getPosition().y > maxH ) {
				maxH = position.getPosition().y;
				// The dimension kept belongs to the node with the greatest y. Because the
				// comparison is strict, the first node found wins a tie.
				maxHatMaxH = position.getDimension().height;
			}
			
			if ( position.getPosition().x > maxW ) {
				maxW = position.getPosition().x;
				maxWatMaxW = position.getDimension().width;
			}
		}
		
		// With maxW 400, a node width of 120 and a scale of 1.5, the result is (400 + 120 + 37.5)
		// × 1.5 = 836.25, truncated to 836.
		int width = (int)((maxW + maxWatMaxW + (25 * scale)) * scale);
		int height = (int)((maxH + maxHatMaxH + (25 * scale)) * scale);
		
		plnDebug( "calculateSize(): w/h = " + width + "/" + height );
		
		setWidth( (int)width );
		setHeight( (int)height );
	}
	
	public int getHeight()
	{
		return height;
	}

	public void setHeight( int height )
	{
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth( int width )
	{
		this.width = width;
	}

	/**
	 * Sends msg, tagged with this class's simple name, to Debug.println.
	 */
	private void plnDebug(String msg) {
		Debug.println( this.getClass().getSimpleName(), msg );
	}
	
}
