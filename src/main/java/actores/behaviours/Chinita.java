/*
 * Plays a seller that lists itself in the directory as "tipo-china" and then holds setup until any
 * REQUEST arrives. It answers only through a timed three-step sequence. The stored request
 * supplies the receiver of the final INFORM "rosas", after which the agent deletes itself and
 * takeDown removes the directory entry. Ligon's step 5 keeps searching for "tipo-china" until none
 * is left, so this deregistration is what tells it the sale is done.
 */
package actores.behaviours;

import jade.core.Agent;
import jade.core.behaviours.SequentialBehaviour;
import jade.core.behaviours.WakerBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

public class Chinita extends Agent{
	
	/**
	 * Metodo setup para el registro en las paginas amarillas.
	 */
	protected void setup() {
		
		System.out.println("\n\n[Agente Vendedora] " + getLocalName()+" ha entrado al bar, pero esta muy lejos.\n\n");
		
		DFAgentDescription dfd = new DFAgentDescription();
		dfd.setName(getAID());
		ServiceDescription sd = new ServiceDescription();
		sd.setType("tipo-china");
		sd.setName(getLocalName());
		dfd.addServices(sd);
		try {
			DFService.register(this, dfd);
		} catch (FIPAException fe) {
			fe.printStackTrace();
		}
		
		// blockingReceive holds the agent thread here, so setup does not return and no behaviour
		// runs until a REQUEST comes; any sender is accepted.
		ACLMessage msg = blockingReceive(MessageTemplate.MatchPerformative(ACLMessage.REQUEST));
		
		// WakerBehaviours en Secuencia
		SequentialBehaviour sequential = new SequentialBehaviour();
		// Each WakerBehaviour counts its delay from when the sequence starts it, so the three
		// messages appear 5 s, 15 s and 30 s after the request.
		sequential.addSubBehaviour(new WakerBehaviour(this, 5000){

			@Override
			protected void onWake() {
				System.out.println("\n=== Desbloqueado agente ===\n\n=== Empieza secuencia de 3 comportamientos ===\n" + myAgent.getLocalName() + " se fija en que le haces gestos para que te acerques.");
			}
		});
		sequential.addSubBehaviour(new WakerBehaviour(this, 10000){

			@Override
			protected void onWake() {
				System.out.println("[" + myAgent.getLocalName()+"] Vendo Gafas con luces, rosas , coronas para las princesas y polvos magicos.");
				System.out.println(" Empieza el regateo...");
			}
		});
		sequential.addSubBehaviour(new WakerBehaviour(this, 15000){

			@Override
			protected void onWake() {
				System.out.println("Tras un duro regateo, " + myAgent.getLocalName() +" vende 3 rosas a cambio de 6 euros a " + msg.getSender().getLocalName() +".");
				ACLMessage msg_inf = new ACLMessage(ACLMessage.INFORM);
				msg_inf.addReceiver(msg.getSender());
				msg_inf.setContent("rosas");
				send(msg_inf);
				doDelete();

			}
		});
		addBehaviour(sequential);
		
	}
	
	/**
	 * Al destruir el agente lo eliminamos de las paginas amarillas.
	 */
	protected void takeDown(){
		try {
			DFService.deregister(this);
		} catch (FIPAException fe) {
			fe.printStackTrace();
		}
		System.out.println("Agente " + getLocalName() + ": abandona la discoteca y se va a otra.");
	}

}
